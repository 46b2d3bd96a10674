/*
 * Callbacks RegisterFragment implements for countdown start and registration success or failure.
 */
package com.wellarix.bodyfatscale.module.account.view;

/**
 * 注册的视图
 */
public interface RegisterView {
    void onCountdownStart();
    void onRegisterSuccess();
    void onRegisterFailed();
}
