/*
 * Robolectric check that the app starts as configured. It confirms that the test application is
 * BodyFatApplication and that AppUtils returns that same context. It then confirms that the
 * manifest launcher is AccountActivity, and that launching it shows LoginFragment with the login
 * title and every account input and sign-in button visible.
 */
package com.wellarix.bodyfatscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.Toolbar;

import com.wellarix.bodyfatscale.module.account.view.AccountActivity;
import com.wellarix.bodyfatscale.module.account.view.LoginFragment;
import com.wellarix.bodyfatscale.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application sets the app up and the launcher activity shows the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensLoginScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof BodyFatApplication);
        assertSame(context, AppUtils.getContext());

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(AccountActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so the fragment and its
        // views exist before the assertions below.
        Activity activity = Robolectric.buildActivity(AccountActivity.class, launch).setup().get();

        // The fragment is looked up through the platform FragmentManager in the container the
        // activity fills.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
        assertEquals("登录", ((Toolbar) activity.findViewById(R.id.tool_bar)).getTitle().toString());
        for (int id : new int[]{R.id.ed_input_account, R.id.ed_input_pwd, R.id.btn_login, R.id.btn_regist,
                R.id.tv_forget_pwd, R.id.ib_microblog, R.id.ib_qq, R.id.ib_weixin}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // ScreenAdapter, enabled by the Application, scales density by the 1280 design height
        float height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // The expected density is height / 1280 * 2: a 1920 px high screen gives 3.0 and a 640 px
        // one gives 1.0; the tolerance absorbs float rounding.
        assertEquals(height / 1280 * 2, activity.getResources().getDisplayMetrics().density, 0.001f);
    }
}
