/*
 * Rescales density and scaledDensity in the display metrics so that sizes given against a fixed
 * design screen stretch to the real screen. enable applies this to the Application's resources and
 * registers lifecycle callbacks, so each activity created afterwards is adapted in
 * onActivityCreated. disable restores the Application's system values and unregisters the same
 * callback object that enable registered.
 */
package com.wellarix.bodyfatscale.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.WindowManager;

public class ScreenAdapter {

    private Application application;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * The only constructor replaces both values, so these initial values never take effect.
     */
    private float designWidth = 720;
    private float designHeight = 1280;

    /**
     * designHeight arrives as an int and is widened to float on assignment.
     */
    public ScreenAdapter(Application application, float designWidth, int designHeight) {
        this.application = application;
        this.designWidth = designWidth;
        this.designHeight = designHeight;
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Runs for every activity created while enabled and adapts that activity's own
                // resources with the stored design size.
                adaptDisplay(activity, ScreenAdapter.this.designWidth, ScreenAdapter.this.designHeight);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
    }

    public void enable() {
        adaptDisplay(application, designWidth, designHeight);
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void disable() {
        // Gives the Application back the system's density and scaledDensity (which carries the
        // user's font scale); its other metrics stay. Activities that were already adapted keep
        // their values.
        application.getResources()
                .getDisplayMetrics().density = Resources.getSystem().getDisplayMetrics().density;
        application.getResources()
                .getDisplayMetrics().scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @SuppressWarnings("ConstantConditions")
    private static void adaptDisplay(Context context, float designWidth, float designHeight) {
        Point realSize = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getSize(realSize);
        // Each metric is set from width and then overwritten from height, so only the height ratio
        // remains. On a 1080x2160 screen with a 720x1280 design, width gives 3.0, but the final
        // density and scaledDensity are 2160/1280*2 = 3.375.
        context.getResources()
                .getDisplayMetrics().density = realSize.x / designWidth * 2;
        context.getResources()
                .getDisplayMetrics().density = realSize.y / designHeight * 2;
        // scaledDensity ends up equal to density, so text sized in sp scales like dp and no longer
        // reflects the user's font scale.
        context.getResources()
                .getDisplayMetrics().scaledDensity = realSize.x / designWidth * 2;
        context.getResources()
                .getDisplayMetrics().scaledDensity = realSize.y / designHeight * 2;
    }

}
