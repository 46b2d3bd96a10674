/*
 * Shows a message as a short-duration toast through the platform Toast API.
 */
package com.wellarix.bodyfatscale.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时 Toast。
 */
public class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
