/*
 * Hands React Native two view managers, CircleImageViewManager and ArcChartViewManager, and no
 * native modules. JS can use those views only after this package is added to the host's package
 * list.
 */
package com.wellarix.bodyfatscale.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 自定义控件：圆形头像（CircleImageView）和弧形图（ArcChartView）
 */
public class CustomReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new CircleImageViewManager(), new ArcChartViewManager());
    }
}
