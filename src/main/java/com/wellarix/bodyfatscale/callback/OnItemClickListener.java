/*
 * Callback for a tap on a RecyclerView row, given its holder, bound item and position.
 */
package com.wellarix.bodyfatscale.callback;

import android.support.v7.widget.RecyclerView;

/**
 * OnItemClickListener
 *
 */
public interface OnItemClickListener<T> {
    void onItemClick(RecyclerView.ViewHolder viewHolder, T item, int position);
}
