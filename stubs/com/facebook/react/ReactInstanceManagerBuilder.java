// Stand-in for React Native's ReactInstanceManagerBuilder (React Native is not served here):
// collects the settings and packages, then builds the instance manager.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {

    private final List<ReactPackage> packages = new ArrayList<>();
    private Application application;
    private String bundleAssetName;
    private String jsMainModuleName;
    private boolean useDeveloperSupport;
    private Activity currentActivity;
    private LifecycleState initialLifecycleState;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    /** Asset name of the JS bundle; kept only, since no JS runs in this stand-in. */
    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        this.bundleAssetName = bundleAssetName;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModuleName(String jsMainModuleName) {
        this.jsMainModuleName = jsMainModuleName;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        packages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        this.useDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState state) {
        this.initialLifecycleState = state;
        return this;
    }

    public ReactInstanceManager build() {
        if (application == null) {
            throw new IllegalStateException("Application property has not been set with this builder");
        }
        // React Native's build also refuses to run without a JS bundle when developer support is
        // off. This stub checks only the application and uses BEFORE_CREATE when no initial state
        // was set.
        return new ReactInstanceManager(application, packages, currentActivity,
                initialLifecycleState == null ? LifecycleState.BEFORE_CREATE : initialLifecycleState);
    }
}
