// Stand-in for React Native's SimpleViewManager (React Native is not served here): a view manager
// for leaf views.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
