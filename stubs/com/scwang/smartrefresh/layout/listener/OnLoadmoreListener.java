// Stand-in for SmartRefreshLayout 1.x's OnLoadmoreListener (not served here).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {

    /** The list was scrolled to its end. */
    void onLoadmore(RefreshLayout refreshlayout);
}
