/*
 * Binds each measurement record to a row, turning its server timestamp into relative text and
 * routing the row's delete button to a listener set through setOnDeleteListener. That listener
 * gets the record id and the row position captured when the row was bound. After a delete,
 * removeItem takes that position out of the shared item list and rebinds every later row, so their
 * captured positions shift up and stay correct.
 */
package com.wellarix.bodyfatscale.module.historical_record.adapter;

import android.content.Context;
import android.view.View;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.base.adapter.BaseRecyclerAdapter;
import com.wellarix.bodyfatscale.callback.OnItemClickListener;
import com.wellarix.bodyfatscale.callback.OnTextSelectListener;
import com.wellarix.bodyfatscale.entity.net.HistoricalRecordBean;
import com.wellarix.bodyfatscale.util.AppUtils;
import com.wellarix.bodyfatscale.util.RelativeDateFormat;
import com.wellarix.bodyfatscale.view.BaseViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One row per measurement: relative time, weight, body-fat rate and a delete control.
 */
public class HistoricalRecordAdapter extends BaseRecyclerAdapter<HistoricalRecordBean> {

    /**
     * Parses create times written as "yyyy-MM-dd HH:mm:ss"; the fixed locale keeps parsing the
     * same whatever the device's language.
     */
    private SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private RelativeDateFormat dateFormat = new RelativeDateFormat();
    private OnTextSelectListener deleteListener;

    public HistoricalRecordAdapter(Context context, ArrayList<HistoricalRecordBean> items,
                                   OnItemClickListener<HistoricalRecordBean> listener) {
        super(context, items, R.layout.item_historical_record, listener);
    }

    @Override
    protected void convert(BaseViewHolder holder, final HistoricalRecordBean item, final int position) {
        holder.setText(R.id.tv_time, formatTime(item.getCreateTime()));
        holder.setText(R.id.tv_weight, item.getWeight() + AppUtils.getString(R.string.string_unit_kg));
        holder.setText(R.id.tv_bfr, item.getBfr() + "%");
        // A new click listener is set on every bind, replacing the one left from the row's
        // previous item; with no delete listener set, a click does nothing.
        holder.getView(R.id.ib_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onTextSelect(item.getId(), position);
                }
            }
        });
    }

    /**
     * A time the server format cannot parse is shown as it came.
     */
    private String formatTime(String createTime) {
        try {
            return dateFormat.format(serverFormat.parse(createTime));
        } catch (ParseException e) {
            return createTime;
        }
    }

    public void setOnDeleteListener(OnTextSelectListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Example: with five items, removing position 1 leaves four, and rows 1 to 3 are rebound
     * (count 4 - 1 = 3).
     */
    public void removeItem(int position) {
        getItems().remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one are rebound so their click positions move up by one.
        notifyItemRangeChanged(position, getItems().size() - position);
    }
}
