/*
 * Declares the two hooks fired when an account logs in or out.
 */
package com.wellarix.bodyfatscale.module.account;

public interface AccountCallback {
    void onLogin();
    void onLogout();
}
