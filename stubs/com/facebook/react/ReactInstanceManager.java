// Stand-in for React Native's ReactInstanceManager (React Native is not served here; no JS engine
// runs): creates the packages' native modules and view managers through one
// ReactApplicationContext, keeps the root views attached to it, follows the host activity's lifecycle
// and hands back presses to the activity, as React Native does when JS does not take them.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactInstanceManager {

    private final ReactApplicationContext reactContext;
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private final List<ViewManager> viewManagers = new ArrayList<>();
    private final List<ReactRootView> attachedRootViews = new ArrayList<>();
    private ReactContext currentReactContext;
    private LifecycleState lifecycleState;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    ReactInstanceManager(Application application, List<ReactPackage> packages, Activity currentActivity,
                         LifecycleState initialLifecycleState) {
        reactContext = new ReactApplicationContext(application);
        reactContext.setCurrentActivity(currentActivity);
        currentReactContext = reactContext;
        lifecycleState = initialLifecycleState;
        // Modules and view managers are made here, at construction. React Native makes them only
        // when it creates the context in the background.
        for (ReactPackage reactPackage : packages) {
            nativeModules.addAll(reactPackage.createNativeModules(reactContext));
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        backBtnHandler = defaultBackButtonImpl;
        reactContext.setCurrentActivity(activity);
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        // A pause for any other activity is ignored here. React Native fails an assertion instead.
        if (activity == reactContext.getCurrentActivity()) {
            lifecycleState = LifecycleState.BEFORE_RESUME;
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity == reactContext.getCurrentActivity()) {
            reactContext.setCurrentActivity(null);
            backBtnHandler = null;
            lifecycleState = LifecycleState.BEFORE_CREATE;
        }
    }

    /** Tears the instance down: its context is gone; root views still attached stay listed. */
    public void destroy() {
        onHostDestroy(reactContext.getCurrentActivity());
        currentReactContext = null;
    }

    /** The instance's context, or null once destroyed. */
    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public void attachRootView(ReactRootView rootView) {
        attachedRootViews.add(rootView);
    }

    public void detachRootView(ReactRootView rootView) {
        attachedRootViews.remove(rootView);
    }

    /** The root views whose app runs on this instance. */
    public List<ReactRootView> getAttachedRootViews() {
        return Collections.unmodifiableList(attachedRootViews);
    }

    /** No JS runs to take the press, so it goes straight back to the activity's default handling. */
    public void onBackPressed() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public List<NativeModule> getNativeModules() {
        return Collections.unmodifiableList(nativeModules);
    }

    public List<ViewManager> getViewManagers() {
        return Collections.unmodifiableList(viewManagers);
    }
}
