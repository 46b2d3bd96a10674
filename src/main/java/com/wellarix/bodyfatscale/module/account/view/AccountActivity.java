/*
 * Account screen that any Activity can launch through start, and that uses a new login fragment as
 * its initial fragment.
 */
package com.wellarix.bodyfatscale.module.account.view;

import android.app.Activity;
import android.content.Intent;

import com.wellarix.bodyfatscale.base.activity.AppActivity;
import com.wellarix.bodyfatscale.base.fragment.BaseFragment;

/**
 * 账号页（启动页）: 先显示登录，注册/找回密码由登录页切换。
 */
public class AccountActivity extends AppActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AccountActivity.class));
    }

    @Override
    protected BaseFragment createInitialFragment() {
        return LoginFragment.newInstance();
    }
}
