/*
 * Sets up app-wide helpers once per process: it gives AppUtils the Application context, enables
 * ScreenAdapter for a 720×1280 design size, and configures MobclickAgent.
 */
package com.wellarix.bodyfatscale;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;
import com.wellarix.bodyfatscale.util.AppUtils;
import com.wellarix.bodyfatscale.util.ScreenAdapter;

/**
 * 应用入口: 先把Context交给AppUtils(各类的静态初始化要用), 再启用屏幕适配和友盟统计的页面统计。
 */
public class BodyFatApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
        new ScreenAdapter(this, 720, 1280).enable();
        // ParentBaseActivity 用 onPageStart/onPageEnd 自己统计页面
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Automatic activity timing is switched off, so the manual page calls are the only page
        // statistics.
        MobclickAgent.openActivityDurationTrack(false);
    }
}
