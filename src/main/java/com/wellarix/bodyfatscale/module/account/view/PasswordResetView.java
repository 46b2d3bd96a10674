/*
 * Callbacks PasswordResetFragment implements for countdown start, verified-code uid and two
 * success outcomes.
 */
package com.wellarix.bodyfatscale.module.account.view;

/**
 * 找回密码的View
 */
public interface PasswordResetView {
    void onCountdownStart();

    void onCodeReceived(String uid);

    void onFindPwdSuccess();

    void onResetPwdSuccess();
}
