/*
 * Static wrappers over android.util.Log; String.valueOf makes a null message log as the text null.
 */
package com.wellarix.bodyfatscale.util;

import android.util.Log;

/**
 * 日志输出，转给 android.util.Log。
 */
public class Logger {

    private Logger() {
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
