// Stand-in for SmartRefreshLayout 1.x's RefreshLayout (not served here; 2.x needs AndroidX), under
// the obfuscated name its callers use: the layout handed to the refresh and load-more listeners.
package com.scwang.smartrefresh.layout.a;

public interface h {
}
