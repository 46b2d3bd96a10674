/*
 * Implements both account hooks as no-ops, the same behavior as DefaultAccountCallback.
 */
package com.wellarix.bodyfatscale.module.account;

public class EmptyAccountCallback implements AccountCallback {
    @Override
    public void onLogin() {
        // do nothing
    }

    @Override
    public void onLogout() {
        // do nothing
    }
}
