// Stand-in for SmartRefreshLayout 1.x's OnRefreshListener (not served here), under the obfuscated
// names its callers use.
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h;

public interface d_2 {

    /** The user pulled to refresh. */
    void a(h refreshlayout);
}
