/*
 * Hands React Native one native module, BackFromRNModule, and no view managers. Like any
 * ReactPackage, it only takes effect once it is added to the host's list of packages.
 */
package com.wellarix.bodyfatscale.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * 应用原生模块：JS 中的 "MMViewController"（BackFromRNModule）
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new BackFromRNModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
