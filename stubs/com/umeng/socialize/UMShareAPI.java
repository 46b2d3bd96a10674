// Stand-in for Umeng social's UMShareAPI (Umeng social is not served here): a sign-in service, not
// rebuilt. No platform app (Weibo, QQ, WeChat) is installed here, so every authorization is
// refused with the "client not installed" error (code 2008); the listener is called on the main
// thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;

    private static UMShareAPI instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        refuse(platform, ACTION_AUTHORIZE, listener);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        refuse(platform, ACTION_DELETE, listener);
    }

    /**
     * Reports the result of an authorization that was running when the screen was recreated. None
     * can be (every authorization is refused at once), so there is nothing to report.
     */
    public void fetchAuthResultWithBundle(Activity activity, Bundle savedInstanceState, UMAuthListener listener) {
    }

    private void refuse(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, action,
                        new Throwable("错误码：2008 错误信息：" + appName(platform) + "客户端未安装"));
            }
        });
    }

    private static String appName(SHARE_MEDIA platform) {
        switch (platform) {
            case SINA:
                return "微博";
            case QQ:
                return "QQ";
            default:
                return "微信";
        }
    }
}
