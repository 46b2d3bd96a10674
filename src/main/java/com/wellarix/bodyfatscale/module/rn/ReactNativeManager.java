/*
 * Keeps one process-wide ReactInstanceManager for the native React screens.
 * getReactInstanceManager builds it on the first call, with the bundled JS asset, developer
 * support off and the app's packages, then returns that same instance until release destroys it.
 * Building also starts a "PreloadUi" root view on the instance, a view that is placed in no
 * layout.
 */
package com.wellarix.bodyfatscale.module.rn;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.wellarix.bodyfatscale.rn.AppReactPackage;
import com.wellarix.bodyfatscale.rn.CustomReactPackage;
import com.wellarix.bodyfatscale.rn.UtilityReactPackage;

public class ReactNativeManager {

    private Activity currentActivity;

    private static final ReactNativeManager INSTANCE = new ReactNativeManager();

    private ReactInstanceManager reactInstanceManager;

    private ReactRootView preloadRootView;

    private ReactNativeManager() {

    }

    public static ReactNativeManager getInstance() {
        return INSTANCE;
    }

    /**
     * The arguments are used only when building; later callers get the instance whose current
     * activity is the first caller.
     */
    public ReactInstanceManager getReactInstanceManager(Application application, Activity activity) {
        if (reactInstanceManager == null) {
            buildReactInstance(application, activity);
        }
        return reactInstanceManager;
    }

    private void buildReactInstance(Application application, Activity activity) {
        currentActivity = activity;
        // Only packages added here before build expose their native modules and views to JS.
        reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(application)
                .setBundleAssetName("index.android.bundle")
                .setJSMainModuleName("index.android")
                .addPackage(new MainReactPackage())
                .addPackage(new CustomReactPackage())
                .addPackage(new AppReactPackage())
                .addPackage(new UtilityReactPackage())
                .addPackage(new com.github.wuxudong.rncharts.MPAndroidChartPackage())
                .setUseDeveloperSupport(false)
                .setCurrentActivity(activity)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();
        // The preload view is created with activity as its context and keeps it reachable until
        // release.
        preloadRootView = new ReactRootView(activity);
        preloadRootView.startReactApplication(reactInstanceManager, "PreloadUi", null);
    }

    /**
     * Must only run after a build; otherwise preloadRootView is null. Unmounts the preload view and
     * destroys the instance; the next getReactInstanceManager builds a fresh one.
     */
    public void release() {
        // The preload view is unmounted and cleared before the instance it runs on is destroyed.
        preloadRootView.unmountReactApplication();
        preloadRootView.removeAllViews();
        preloadRootView = null;
        reactInstanceManager.destroy();
        reactInstanceManager = null;
        currentActivity = null;
    }
}
