/*
 * Gives fragments hosted in BaseFragmentActivity a common setup. onCreateView inflates the
 * subclass layout and passes the new view to initView before returning it, and the navigation
 * calls are forwarded to the host kept from onAttach.
 */
package com.wellarix.bodyfatscale.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle.components.RxFragment;
import com.wellarix.bodyfatscale.base.activity.BaseFragmentActivity;
import com.wellarix.bodyfatscale.util.AppUtils;

/**
 * 放在 BaseFragmentActivity 里的 Fragment 基类: 填充 getLayoutId() 后交给 initView；
 * bindToLifecycle() 来自 RxFragment。
 */
public abstract class BaseFragment extends RxFragment {

    /**
     * It is null until onAttach runs, and showFragment, goBack and getHostActivity use it
     * directly.
     */
    protected BaseFragmentActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other kind of Activity.
        this.activity = (BaseFragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view, savedInstanceState);
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    public void showFragment(BaseFragment fragment) {
        activity.showFragment(fragment);
    }

    public void goBack() {
        activity.popFragment();
    }

    public BaseFragmentActivity getHostActivity() {
        return activity;
    }

    /**
     * 宿主 Activity；已分离时退回 Application 的 Context。
     */
    public Context getSafeContext() {
        return activity != null ? activity : AppUtils.getContext();
    }
}
