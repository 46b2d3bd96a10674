// Stand-in for React Native's WritableMap (React Native is not served here): a map a native module
// fills to pass to JS.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putString(String key, String value);
}
