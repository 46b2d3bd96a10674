/*
 * Base for rx subscribers whose completion does nothing and whose errors are only logged, as text
 * from AppUtils.getErrorMessage, under the BaseObserver tag.
 */
package com.wellarix.bodyfatscale.other;

import com.wellarix.bodyfatscale.util.AppUtils;
import com.wellarix.bodyfatscale.util.Logger;

import rx.Subscriber;

/**
 * 订阅者基类: 子类只需实现 onNext；onError 记录错误信息（子类覆写时先调 super.onError）。
 */
public abstract class BaseObserver<T> extends Subscriber<T> {

    private static final String TAG = "BaseObserver";

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Logger.error(TAG, AppUtils.getErrorMessage(e));
    }
}
