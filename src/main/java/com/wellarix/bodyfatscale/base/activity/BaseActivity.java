/*
 * Activity base that wraps every screen in a shared layout with a Toolbar, a separate title
 * TextView and a FrameLayout content area. initViews runs from the parent onCreate after
 * setContentView. It finds those views, styles the toolbar, inflates the optional menu, adds the
 * subclass layout to the content area and only then calls initFragment, so the views are in place
 * before any fragment setup. Navigation and menu taps go to onNavigationClick and
 * onToolbarMenuClick, which subclasses override. Each setter below needs initViews to have run
 * first, because the view fields stay null until then.
 */
package com.wellarix.bodyfatscale.base.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.util.ActivityStack;
import com.wellarix.bodyfatscale.util.AppUtils;
import com.wellarix.bodyfatscale.util.StatusBarUtil;

/**
 * BaseActivity
 *
 */

public abstract class BaseActivity extends ParentBaseActivity {

    private Toolbar toolbar;
    private FrameLayout contentLayout;
    private TextView titleView;

    @Override
    protected int getLayoutRes() {
        return R.layout.base_activity_layout;
    }

    @Override
    protected void initViews() {
        contentLayout = (FrameLayout) findViewById(R.id.base_content);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        titleView = (TextView) findViewById(R.id.toolbar_title_tv);
        titleView.setTextColor(AppUtils.getColor(R.color.color_black));

        Drawable upArrow = AppCompatResources.getDrawable(this, R.drawable.icon_back);
        upArrow.setBounds(0, 0, AppUtils.dp2px(12), AppUtils.dp2px(12));
        toolbar.setNavigationIcon(upArrow);

        // Painting the toolbar also tints the status bar on Lollipop and above; see
        // setToolbarColor.
        setToolbarColor(AppUtils.getColor(R.color.colorPrimary));
        initMenu();
        // A layout id of 0 means the subclass supplies no layout. For AppActivity the inflated
        // activity_base holds the fragment container that initFragment fills, which is why
        // inflation must come before initFragment.
        if (getLayoutId() != 0) {
            View view = LinearLayout.inflate(this, getLayoutId(), null);
            contentLayout.addView(view);
        }
        initFragment();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationClick(v);
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return onToolbarMenuClick(menuItem);
            }
        });
    }

    private void initMenu() {
        // Only positive resource ids are inflated, so the default getMenuRes of 0 leaves the
        // toolbar without a menu.
        if (getMenuRes() > 0) {
            toolbar.inflateMenu(getMenuRes());
        }
    }

    protected int getMenuRes() {
        return 0;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public FrameLayout getContentLayout() {
        return contentLayout;
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setToolbarSubtitle(String subtitle) {
        toolbar.setSubtitle(subtitle);
    }

    public void setToolbarTitleColor(int color) {
        toolbar.setTitleTextColor(color);
    }

    public void setToolbarSubtitleColor(int color) {
        toolbar.setSubtitleTextColor(color);
    }

    public void setToolbarLogo(int logo) {
        toolbar.setLogo(logo);
    }

    public abstract void initFragment();

    public abstract int getLayoutId();

    /**
     * This writes to the separate title TextView. setToolbarTitle instead sets the Toolbar's own
     * title.
     */
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setToolbarColor(@ColorInt int color) {
        toolbar.setBackgroundColor(color);
        // Status bar tinting runs only on API 21 and above; on older devices only the toolbar
        // background changes. The light status bar flag is set to true whatever color is passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            com.wellarix.bodyfatscale.util.StatusBarUtil.setStatusBarColor(this, color);
            StatusBarUtil.setLightStatusBar(this, true);
        }
    }

    public void setNavigationIconRes(int iconRes) {
        toolbar.setNavigationIcon(iconRes);
    }

    public void hideToolbar() {
        if (toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void clearNavigationIcon() {
        toolbar.setNavigationIcon(null);
    }

    /**
     * By default, navigation asks ActivityStack to finish this activity; AppActivity overrides
     * this to pop fragments instead.
     */
    protected void onNavigationClick(View view) {
        ActivityStack.getInstance().finish(BaseActivity.this);
    }

    /**
     * Returning false reports the menu click as unhandled; subclasses return true for the items
     * they consume.
     */
    protected boolean onToolbarMenuClick(MenuItem menu) {
        return false;
    }

}
