package com.wellarix.bodyfatscale.module.account.view;

/**
 * 登陆的视图
 */

public interface LoginView {

    /**
     * 当登陆结果返回的时候
     */
    void onLoginResult(boolean profileComplete);

    /**
     * 当登陆失败的时候
     */
    void onLoginError(String message);
}
