// Stand-in for React Native's ReadableMap (React Native is not served here): a map passed from JS.
package com.facebook.react.bridge;

public interface ReadableMap {

    boolean hasKey(String name);

    ReadableType getType(String name);

    String getString(String name);

    int getInt(String name);

    double getDouble(String name);
}
