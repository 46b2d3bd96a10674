// Stand-in for SmartRefreshLayout 1.x's RefreshLayout (not served here; 2.x needs AndroidX): the
// layout handed to the refresh and load-more listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
