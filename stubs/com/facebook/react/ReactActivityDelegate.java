// Stand-in for React Native's ReactActivityDelegate (React Native is not served here): holds the
// host activity and the main JS component name; subclasses supply the launch options.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class ReactActivityDelegate {

    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public ReactActivityDelegate(FragmentActivity fragmentActivity, String mainComponentName) {
        this((Activity) fragmentActivity, mainComponentName);
    }

    protected Bundle getLaunchOptions() {
        return null;
    }
}
