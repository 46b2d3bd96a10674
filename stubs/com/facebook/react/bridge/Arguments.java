// Stand-in for React Native's Arguments (React Native is not served here): makes maps to pass to JS.
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
