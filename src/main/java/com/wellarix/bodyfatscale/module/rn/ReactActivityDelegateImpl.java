/*
 * Extends ReactActivityDelegate so launch options can be set from outside: getLaunchOptions
 * returns whatever setLaunchOptions last stored, or null before it is called.
 */
package com.wellarix.bodyfatscale.module.rn;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.react.ReactActivityDelegate;

public class ReactActivityDelegateImpl extends ReactActivityDelegate {

    private Bundle launchOptions;

    public ReactActivityDelegateImpl(Activity activity, String mainComponentName) {
        super(activity, mainComponentName);
    }

    public ReactActivityDelegateImpl(FragmentActivity fragmentActivity, String mainComponentName) {
        super(fragmentActivity, mainComponentName);
    }

    @Override
    protected Bundle getLaunchOptions() {
        return launchOptions;
    }

    /**
     * Protected, so only this package and subclasses can set the options.
     */
    protected void setLaunchOptions(Bundle launchOptions) {
        this.launchOptions = launchOptions;

    }
}
