// Stand-in for React Native's LifecycleState (React Native is not served here): where the host
// activity is in its lifecycle.
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
