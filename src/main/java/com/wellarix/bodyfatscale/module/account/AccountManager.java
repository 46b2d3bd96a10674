/*
 * Keeps one process-wide AccountManager that forwards login and logout notifications to a
 * replaceable callback. The callback starts as a DefaultAccountCallback whose hooks do nothing.
 */
package com.wellarix.bodyfatscale.module.account;

public class AccountManager {
    private AccountCallback callback = new DefaultAccountCallback();

    private AccountManager() {}

    public static AccountManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Neither notify method checks the field, so passing null makes later notifications throw
     * NullPointerException.
     */
    public void setCallback(AccountCallback callback) {
        this.callback = callback;
    }

    public void notifyLogin() {
        callback.onLogin();
    }

    public void notifyLogout() {
        callback.onLogout();
    }

    private static class InstanceHolder {
        private static final AccountManager instance = new AccountManager();
    }
}
