/*
 * Generic RecyclerView adapter that keeps its own item list and inflates every row from one layout
 * resource. RecyclerView's create and bind callbacks are forwarded to createItemViewHolder and
 * bindViewHolder. Binding looks up the item, attaches a click handler and then calls the subclass
 * convert to fill the row. replaceAll, addAll, clear and add change the list and notify the
 * RecyclerView, while getItems exposes the live list.
 */
package com.wellarix.bodyfatscale.base.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.wellarix.bodyfatscale.callback.OnItemClickListener;
import com.wellarix.bodyfatscale.view.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView 通用Adapter
 *
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    private List<T> items;
    private Context context;
    private int layoutRes;
    private OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder coming from createItemViewHolder, which builds a
        // BaseViewHolder.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    public BaseRecyclerAdapter(Context context, @LayoutRes int layoutRes) {
        init(context, null, layoutRes, null);
    }

    public BaseRecyclerAdapter(Context context, Collection<T> items, @LayoutRes int layoutRes) {
        init(context, items, layoutRes, null);
    }

    public BaseRecyclerAdapter(Context context, Collection<T> items, @LayoutRes int layoutRes, OnItemClickListener listener) {
        init(context, items, layoutRes, listener);
    }

    private void init(Context context, Collection<T> items, @LayoutRes int layoutRes, OnItemClickListener listener) {
        setHasStableIds(false);
        this.context = context;
        this.layoutRes = layoutRes;
        // Items are copied into a new ArrayList, so later changes to the caller's collection do
        // not reach the adapter; null gives an empty list.
        if (null != items) {
            this.items = new ArrayList<>(items);
        } else {
            this.items = new ArrayList<>();
        }
        if (null != listener) {
            setItemClickListener(listener);
        }
    }

    public BaseViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        return BaseViewHolder.create(context, this.layoutRes, viewGroup);
    }

    public void bindViewHolder(final BaseViewHolder baseViewHolder, int position) {
        T item = null;
        // Positions past the end bind with a null item, so convert must accept null.
        if (position < items.size()) {
            item = items.get(position);
        }
        setItemClick(baseViewHolder, position, item);
        convert(baseViewHolder, item, position);
    }

    protected abstract void convert(BaseViewHolder holder, T item, int position);

    private void setItemClick(final BaseViewHolder holder, final int position, final T item) {
        // The item and position are captured at bind time and stay fixed until the row is bound
        // again. The listener itself is read at click time, so one set later still takes effect.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(holder, item, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the adapter itself so that calls can be chained.
     */
    public BaseRecyclerAdapter<T> setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return BaseRecyclerAdapter.this;
    }

    /**
     * A null collection throws from addAll after the existing items have already been cleared.
     */
    public BaseRecyclerAdapter<T> replaceAll(Collection<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
        return BaseRecyclerAdapter.this;
    }

    public BaseRecyclerAdapter<T> addAll(Collection<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
        return BaseRecyclerAdapter.this;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void add(T item) {
        items.add(item);
        // Only the appended position is notified, as an insertion.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Returns the live backing list; changes made through it are not reported to the RecyclerView.
     */
    public List<T> getItems() {
        return items;
    }

}
