// Stand-in for React Native's ReactApplicationContext (React Native is not served here): the
// context the host hands to every package, module and view manager.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context);
    }
}
