/*
 * Two static helpers for activities: one keeps the window's screen on, the other stores a download
 * flag in the default preferences and starts UpdateService with the update info in its extras.
 */
package com.wellarix.bodyfatscale.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.wellarix.bodyfatscale.entity.net.ApkUpdateInfo;
import com.wellarix.bodyfatscale.service.UpdateService;
import com.wellarix.bodyfatscale.storage.PreferenceHelper;

/**
 * Activity 相关的小工具。
 */
public class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * 首页窗口设置: 称重时保持屏幕常亮（窗口加 FLAG_KEEP_SCREEN_ON）。
     */
    public static void setup(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 记下"正在下载"并启动 UpdateService 下载新版本（extra "updateInfo"）。
     */
    public static void startApkUpdate(Activity activity, ApkUpdateInfo info) {
        // Written before the service starts, so the flag is already stored when UpdateService
        // begins its work.
        PreferenceHelper.putDefault(activity, "save_down_apk_state_key", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("updateInfo", info);
        Intent intent = new Intent(activity, UpdateService.class);
        intent.putExtras(bundle);
        activity.startService(intent);
    }
}
