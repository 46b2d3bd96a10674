/*
 * Static helpers acting on an activity's window. setStatusBarColor and setStatusBarStyle both
 * clear the translucent-status flag and ask the window to draw the system bar background, which
 * the color needs in order to show. setLightStatusBar flips one bit in the decor view's system UI
 * flags, and both setStatusBarStyle and setStatusBarMode go through it. Below the checked API
 * levels these calls do nothing, and findView is an unchecked cast of findViewById.
 */
package com.wellarix.bodyfatscale.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色/文字样式，以及免强转的 findViewById。
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * The cast is unchecked, so a wrong T surfaces as a ClassCastException at the caller's
     * assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * 设置状态栏颜色（API 21 起有效）。
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * light 为 true 时状态栏用深色文字/图标（浅色背景），false 时用浅色（API 23 起有效）。
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // Reads the current flags and writes them back, so only the light-status-bar bit
            // changes and the other system UI flags on the decor view stay as they were.
            int flags = decor.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * 让窗口自己绘制状态栏背景（不半透明），并按 light 设置文字颜色；可在 setContentView 之前调用。
     */
    public static void setStatusBarStyle(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setLightStatusBar(activity, light);
    }

    /**
     * 状态栏文字模式: true 深色文字，false 浅色文字（用于深色头部之上）。
     */
    public static void setStatusBarMode(Activity activity, boolean light) {
        setLightStatusBar(activity, light);
    }
}
