// Stand-in for React Native's NativeModule (React Native is not served here): a Java module
// exposed to JS under its name.
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
