/*
 * Root activity base that fixes the creation order for all subclasses and reports page starts and
 * ends to the analytics agent. onCreate registers the activity with ActivityStack, then calls
 * initBefore, then setContentView when getLayoutRes is non-zero, then initViews, initData and
 * onAfterCreate, in that order, so each hook can rely on the one before it. onResume and onPause
 * report the simple class name as the page name.
 */
package com.wellarix.bodyfatscale.base.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.widget.Toast;

import com.wellarix.bodyfatscale.util.ActivityStack;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 基础的Base Activity
 *
 */

public abstract class ParentBaseActivity extends RxAppCompatActivity {
    private final String pageName=getClass().getSimpleName();
    public void onAfterCreate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        initUmeng();
        initBefore();
        if (getLayoutRes() != 0) {
            setContentView(getLayoutRes());
        }
        initViews();
        initData();
        onAfterCreate();
    }

    private void initUmeng() {
        MobclickAgent.setDebugMode(true);
    }

    protected abstract void initBefore();

    @LayoutRes
    protected abstract int getLayoutRes();

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    protected abstract void initViews();

    public abstract void initData();

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Back closes the activity through ActivityStack without calling super, so the default back
     * handling does not run.
     */
    @Override
    public void onBackPressed() {
        ActivityStack.getInstance().finish(this);
    }

    public void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

}
