// Stand-in for SmartRefreshLayout 1.x (not served here; 2.x needs AndroidX): the support
// library's SwipeRefreshLayout gives the pull-to-refresh gesture (a release past its threshold
// calls the refresh listener), and scrolling its RecyclerView child to the end asks for more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean loading;
    private boolean loadmoreFinished;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * The refresh listener is called as soon as a pull released past the threshold turns the
     * spinner on (a direct drag, or a drag its RecyclerView passed on as nested scroll), not when
     * SwipeRefreshLayout's spinner animation ends: that end is never reported where views are not
     * drawn (Robolectric).
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        pulled(wasRefreshing);
        return handled;
    }

    @Override
    public void onStopNestedScroll(View target) {
        boolean wasRefreshing = isRefreshing();
        super.onStopNestedScroll(target);
        pulled(wasRefreshing);
    }

    private void pulled(boolean wasRefreshing) {
        if (!wasRefreshing && isRefreshing() && refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadmore();
                    }
                }
            });
        }
    }

    private void loadmore() {
        if (loadmoreListener != null && !loading && !loadmoreFinished && !isRefreshing()) {
            loading = true;
            loadmoreListener.onLoadmore(this);
        }
    }

    /** Sets the refresh listener (SwipeRefreshLayout's own listener type is a different one). */
    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Sets the load-more listener. */
    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    /** Finishes the refresh. */
    public void finishRefresh() {
        setRefreshing(false);
    }

    /** Finishes the load-more. */
    public void finishLoadmore() {
        loading = false;
    }

    /** Marks that everything is loaded, so no more load-more is asked for. */
    public void setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
        loading = false;
    }
}
