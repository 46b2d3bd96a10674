// Stand-in for GravitySnapHelper 1.x (not served here): a LinearSnapHelper that, for
// Gravity.START, snaps the first item to the list's start edge, and reports each position a snap
// settles on.
package com.github.rubensousa.gravitysnaphelper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

public class GravitySnapHelper extends LinearSnapHelper {

    /** Snap listener. */
    public interface SnapListener {

        /** A snap settled on this adapter position. */
        void onSnap(int position);
    }

    private final int gravity;
    private final boolean snapLastItem;
    private final SnapListener listener;
    private int lastSnappedPosition = RecyclerView.NO_POSITION;

    public GravitySnapHelper(int gravity, boolean enableSnapLastItem, SnapListener snapListener) {
        this.gravity = gravity;
        this.snapLastItem = enableSnapLastItem;
        this.listener = snapListener;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE || listener == null) {
                        return;
                    }
                    View snapView = findSnapView(rv.getLayoutManager());
                    int position = snapView == null ? RecyclerView.NO_POSITION
                            : rv.getLayoutManager().getPosition(snapView);
                    if (position != RecyclerView.NO_POSITION && position != lastSnappedPosition) {
                        lastSnappedPosition = position;
                        listener.onSnap(position);
                    }
                }
            });
        }
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        if (gravity != Gravity.START) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
        int[] out = new int[2];
        OrientationHelper helper = helper(layoutManager);
        out[layoutManager.canScrollHorizontally() ? 0 : 1] =
                helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (gravity != Gravity.START || !(layoutManager instanceof LinearLayoutManager)) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        int first = manager.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return null;
        }
        // At the end of the list the last item cannot reach the start edge; it is kept where it
        // is unless snapping the last item was asked for.
        if (!snapLastItem && manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
            return null;
        }
        View firstView = manager.findViewByPosition(first);
        OrientationHelper helper = helper(manager);
        // The first item wins while at least half of it is still showing, else the next one.
        if (helper.getDecoratedEnd(firstView) - helper.getStartAfterPadding()
                >= helper.getDecoratedMeasurement(firstView) / 2) {
            return firstView;
        }
        return manager.findViewByPosition(first + 1);
    }

    private static OrientationHelper helper(RecyclerView.LayoutManager layoutManager) {
        return layoutManager.canScrollHorizontally()
                ? OrientationHelper.createHorizontalHelper(layoutManager)
                : OrientationHelper.createVerticalHelper(layoutManager);
    }
}
