// Stand-in for SmartRefreshLayout 1.x's OnLoadmoreListener (not served here), under the
// obfuscated names its callers use.
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h;

public interface b_2 {

    /** The list was scrolled to its end. */
    void b(h refreshlayout);
}
