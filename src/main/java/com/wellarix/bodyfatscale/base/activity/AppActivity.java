/*
 * Activity base that hosts one fragment at a time inside the fragment_container view of
 * activity_base. During setup, initFragment first passes the launching Intent to handleIntent and
 * then shows the fragment returned by createInitialFragment, so subclasses can read extras before
 * they build that fragment. Both the toolbar navigation button and the back key pop the fragment
 * back stack, and hand off to ActivityStack.finishTop once one entry or fewer remains.
 */
package com.wellarix.bodyfatscale.base.activity;

import android.content.Intent;
import android.view.View;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.base.fragment.BaseFragment;

/**
 * 承载Fragment的Activity
 *
 */

public abstract class AppActivity extends BaseFragmentActivity {
    private View.OnClickListener navigationClickListener;

    protected void handleIntent(Intent intent){
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_base;
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public void initFragment() {
        if (null != getIntent()) {
            handleIntent(getIntent());
        }
        BaseFragment initFragment = createInitialFragment();
        if (null != initFragment) {
            showFragment(initFragment);
        }
    }

    @Override
    public void initData() {

    }

    protected abstract BaseFragment createInitialFragment();

    @Override
    protected void initBefore() {

    }

    /**
     * The optional listener runs before the pop, so it still sees the fragment that is being
     * closed.
     */
    @Override
    protected void onNavigationClick(View view) {
        if (null != navigationClickListener) {
            navigationClickListener.onClick(view);
        }
        popFragment();
    }

    @Override
    public void onBackPressed() {
        popFragment();
    }

    public void setNavigationClickListener(View.OnClickListener navigationClickListener) {
        this.navigationClickListener = navigationClickListener;
    }
}
