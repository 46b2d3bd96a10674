/*
 * Screen whose only content is PasswordResetFragment in mode 1, supplied through
 * createInitialFragment; start opens it from any activity with no extras.
 */
package com.wellarix.bodyfatscale.module.home;

import android.app.Activity;
import android.content.Intent;

import com.wellarix.bodyfatscale.base.activity.AppActivity;
import com.wellarix.bodyfatscale.base.fragment.BaseFragment;
import com.wellarix.bodyfatscale.module.account.view.PasswordResetFragment;

/**
 * 账号信息页: 修改已登录账号的密码（PasswordResetFragment 模式 1）。
 */
public class AccountInfoActivity extends AppActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AccountInfoActivity.class));
    }

    @Override
    protected BaseFragment createInitialFragment() {
        return PasswordResetFragment.newInstance(1);
    }
}
