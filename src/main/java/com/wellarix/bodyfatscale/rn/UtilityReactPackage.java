/*
 * Hands React Native a single view manager, LineChartManager, and no native modules; the chart
 * reaches JS only once this package is registered with the host.
 */
package com.wellarix.bodyfatscale.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * 工具控件：折线图（RTCLineChart）
 */
public class UtilityReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new LineChartManager());
    }
}
