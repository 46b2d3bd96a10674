// Stand-in for React Native's ReactRootView (React Native is not served here; no JS runs): a
// FrameLayout that shows the name of the JS component it was asked to start.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {

    private ReactInstanceManager reactInstanceManager;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle initialProperties) {
        this.reactInstanceManager = reactInstanceManager;
        reactInstanceManager.attachRootView(this);
        removeAllViews();
        TextView nameView = new TextView(getContext());
        nameView.setGravity(Gravity.CENTER);
        nameView.setText(moduleName);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Stops the app shown here and detaches this view from its instance manager. */
    public void unmountReactApplication() {
        if (reactInstanceManager != null) {
            reactInstanceManager.detachRootView(this);
            reactInstanceManager = null;
        }
        removeAllViews();
    }
}
