// Stand-in for Umeng social's log utility (Umeng social is not served here): error logging.
package com.umeng.socialize.utils;

public class Log {

    /** Logs an error message (a null message is logged as "null"). */
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
