/*
 * Wraps the UMShareAPI OAuth calls for one activity: starting authorization, revoking it, and
 * fetching a result restored from a saved Bundle. init must run first, because every call reads
 * the application context and activity it stores. authorize and revokeAuth report to authListener,
 * which setAuthListener chooses. handleAuthResult reports to whatever listener it is given. Only
 * defaultListener shows and closes the loading dialog passed to init.
 */
package com.wellarix.bodyfatscale.module.account.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.wellarix.bodyfatscale.util.Logger;
import com.wellarix.bodyfatscale.view.dialog.LoadingDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.Map;

public class ThirdPartyAuthHelper {

    private Context context;
    private Activity activity;
    private LoadingDialog loadingDialog;


    /**
     * Stores the application context for UMShareAPI.get and the activity itself as host for the
     * OAuth screens. The dialog is used only by defaultListener.
     */
    public void init(Activity activity, LoadingDialog loadingDialog) {
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    /**
     * 自定义授权监听
     */
    public void setAuthListener(UMAuthListener listener) {

        // authListener stays null until this runs. A null argument selects defaultListener, which
        // handles every outcome with a toast.
        if (listener == null) {
            authListener = defaultListener;
        } else {
            authListener = listener;
        }
    }

    private UMAuthListener authListener;

    /**
     * Closes the dialog on every outcome. On success it logs only the key set of the returned map,
     * never its values.
     */
    private UMAuthListener defaultListener = new UMAuthListener() {


        @Override
        public void onStart(SHARE_MEDIA share_media) {
            SocializeUtils.safeShowDialog(loadingDialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            SocializeUtils.safeCloseDialog(loadingDialog);
            Logger.error("ThirdPartLogin", "授权数据:" + data.keySet());
            Toast.makeText(context, "成功了", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(loadingDialog);
            Toast.makeText(context, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(loadingDialog);
            Toast.makeText(context, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 授权
     */
    public void authorize(SHARE_MEDIA platform) {
        UMShareAPI.get(context).doOauthVerify(activity, platform, authListener);
    }


    /**
     * 撤销授权
     */
    public void revokeAuth(SHARE_MEDIA platform) {
        UMShareAPI.get(context).deleteOauth(activity, platform, authListener);
    }

    /**
     * 授权回调
     */
    public void handleAuthResult(Bundle savedInstanceState, UMAuthListener listener) {

        UMShareAPI.get(context).fetchAuthResultWithBundle(activity, savedInstanceState, listener);
    }
}
