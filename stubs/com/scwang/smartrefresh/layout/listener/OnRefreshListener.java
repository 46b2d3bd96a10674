// Stand-in for SmartRefreshLayout 1.x's OnRefreshListener (not served here).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    /** The user pulled to refresh. */
    void onRefresh(RefreshLayout refreshlayout);
}
