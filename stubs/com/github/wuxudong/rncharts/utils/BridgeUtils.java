// Stand-in for react-native-charts-wrapper's bridge helper (not served here): checks a prop's
// presence and type.
package com.github.wuxudong.rncharts.utils;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

public class BridgeUtils {

    /** True when the map has the key and its value has the given type. */
    public static boolean validate(ReadableMap map, ReadableType type, String key) {
        return map.hasKey(key) && map.getType(key) == type;
    }
}
