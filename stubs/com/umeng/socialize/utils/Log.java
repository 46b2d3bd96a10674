// Stand-in for Umeng social's log utility (Umeng social is not served here), under the obfuscated
// names its caller uses: error logging.
package com.umeng.socialize.utils;

import android.util.Log;

public class c_2 {

    /** Logs an error message (a null message is logged as "null"). */
    public static void b(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
