/*
 * Turns a scale reading into displayed weigh results, uploads them, and then fetches integral
 * info, leaving result building, body type and health tips to the WeighResultBuilder singleton.
 * fetchResults has the builder produce request data and result items; the request is sent as JSON,
 * and only when the upload succeeds are the items passed to the ResultCallback, the returned
 * record id stored and the integral load started. An upload error reaches onFailure instead, with
 * no results and no integral load.
 */
package com.wellarix.bodyfatscale.module.home.analysis;

import android.text.TextUtils;

import com.wellarix.bodyfatscale.api.ApiClient;
import com.wellarix.bodyfatscale.entity.net.BodyfatDataBean;
import com.wellarix.bodyfatscale.entity.net.IntegralInfoBean;
import com.wellarix.bodyfatscale.entity.other.BodyFatData;
import com.wellarix.bodyfatscale.entity.other.RequestData;
import com.wellarix.bodyfatscale.entity.other.User;
import com.wellarix.bodyfatscale.entity.other.WeighResultData;
import com.wellarix.bodyfatscale.other.BaseObserver;
import com.wellarix.bodyfatscale.storage.BodyFatStore;
import com.wellarix.bodyfatscale.util.AppUtils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.List;

/**
 * 〈体脂秤称重结果主要逻辑〉
 */
public class WeighResultPresenter {
    public interface ResultCallback {
        void onSuccess(List<WeighResultData> resultDatas) ;

        void onFailure(String errorMsg) ;
    }

    public interface IntegralCallback {
        void onIntegralLoaded(IntegralInfoBean integralData) ;
    }

    private RxAppCompatActivity activity ;
    /**
     * Read when an upload succeeds, so it must be set before then; if it is still null, null is
     * what the builder receives.
     */
    private IntegralCallback integralCallback ;

    public WeighResultPresenter(RxAppCompatActivity activity) {
        this.activity = activity ;
    }

    public void saveUser(User user, String deviceId, String userId) {
        WeighResultBuilder.getInstance().setUserInfo(user, deviceId,userId);
    }

    public void fetchResults(final BodyFatData bodyFatData, final ResultCallback resultCallback) {
        WeighResultBuilder.getInstance().
                buildResults(bodyFatData, new WeighResultBuilder.ResultCallback() {
                    @Override
                    public void onResult(RequestData requestData,
                                         List<WeighResultData> resultDatas) {
                        uploadData(requestData, resultDatas, resultCallback) ;
                    }
                }) ;
    }


    private void uploadData(RequestData requestData,
                            final List<WeighResultData> resultDatas, final ResultCallback callback) {
        BaseObserver observer = new BaseObserver() {
            @Override
            public void onNext(Object o) {
                // Assumes the upload response is a BodyfatDataBean; any other type fails the cast.
                onSaved((BodyfatDataBean)o) ;

            }

            public void onSaved(BodyfatDataBean bodyfatData) {
                // The id is stored only when the response and its id are present; results are
                // still delivered and integral still loaded without it.
                if(bodyfatData != null && !TextUtils.isEmpty(bodyfatData.getId())) {
                    BodyFatStore.saveLastWeighId(bodyfatData.getId());
                }
                if(callback != null) {
                    callback.onSuccess(resultDatas);
                }
                loadIntegral();
            }


            @Override
            public void onError(Throwable e) {
                String errorMsg = AppUtils.getErrorMessage(e);
                if(callback != null) {
                    callback.onFailure(errorMsg);
                }
            }
        };
        // activity.bindToLifecycle() ties the request to the activity lifecycle.
        ApiClient.uploadBodyFatData(
                AppUtils.getGson().toJson(requestData),
                activity.bindToLifecycle(), observer) ;
    }

    private void loadIntegral() {
        WeighResultBuilder.getInstance().
                loadIntegralInfo(activity, integralCallback);
    }

    public int getBodyType() {
        return WeighResultBuilder.getInstance().getBodyType();
    }

    /**
     * Delegates to the builder with the given BMI, body-fat rate, sex and age.
     */
    public String buildSummary(double bmi, double bfr, int sex, int age) {
        return WeighResultBuilder.getInstance().getHealthTip(bmi, bfr, sex, age) ;
    }

    public void setIntegralCallback(IntegralCallback callback) {
        integralCallback = callback ;
    }
}
