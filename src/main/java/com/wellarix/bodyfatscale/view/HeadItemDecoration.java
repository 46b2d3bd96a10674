/*
 * Adds spacing before every item except the first: to the left in horizontal lists, and above in
 * vertical ones. Any orientation value other than LinearLayoutManager.HORIZONTAL is handled as
 * vertical, and spacing stays 0 until setSpacing is called.
 */
package com.wellarix.bodyfatscale.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的间距（第一项前不留）；方向为 LinearLayoutManager.HORIZONTAL 或 VERTICAL。
 */
public class HeadItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private int spacing;

    public HeadItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 and NO_POSITION (-1, for a view being removed) both get no offset.
        if (parent.getChildAdapterPosition(view) <= 0) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(spacing, 0, 0, 0);
        } else {
            outRect.set(0, spacing, 0, 0);
        }
    }
}
