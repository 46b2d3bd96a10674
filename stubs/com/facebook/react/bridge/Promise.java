// Stand-in for React Native's Promise (React Native is not served here): settles a JS promise from
// a native module method.
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);

    void reject(String code, String message);
}
