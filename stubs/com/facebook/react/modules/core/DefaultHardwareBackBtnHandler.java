// Stand-in for React Native's DefaultHardwareBackBtnHandler (React Native is not served here): the
// host activity's default back handling, called when JS does not take the press.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
