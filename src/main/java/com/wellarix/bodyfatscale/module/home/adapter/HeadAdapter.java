/*
 * Shows weigh results as fixed-width cells of a name and a value, where the value may carry a red
 * arrow after a black number. The constructor keeps the given list itself and sizes each cell as a
 * third of the layout width less 94dp; setItems clears and refills that same list, so the caller's
 * list and getItems both see the change. Binding picks bold or plain text per item and builds the
 * coloured value through setNumberText.
 */
package com.wellarix.bodyfatscale.module.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.entity.other.WeighResultData;
import com.wellarix.bodyfatscale.util.AppUtils;

import java.util.List;

/**
 * 〈用户信息head适配器〉
 */
public class HeadAdapter extends RecyclerView.Adapter {

    private List<WeighResultData> items ;
    private int itemWidth ;

    public HeadAdapter(List<WeighResultData> items, int layoutWidth){
        this.items = items ;
        // Example: a 1080px layout where dp2px(94) gives 282 yields (1080 - 282) / 3 = 266px per
        // cell; integer division drops any remainder.
        itemWidth = (layoutWidth - AppUtils.dp2px(94)) / 3 ;
    }

    public void setItems(List<WeighResultData> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged(); ;
    }

    public List<WeighResultData> getItems() {
        return items ;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HeadHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size() ;
    }

    public HeadHolder createHolder(ViewGroup parent, int viewType) {
        HeadHolder holder = new HeadHolder(
                LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_head_layout, parent, false)) ;
        return holder ;
    }

    public void bindItem(HeadHolder holder, int position) {
        WeighResultData resultData = items.get(position) ;
        // 有数值且不是最后一项时加粗显示
        if(!resultData.getNumber().equals(AppUtils.getString(R.string.string_no)) && (position != items.size() - 1)) {
            holder.numberText.getPaint().setFakeBoldText(true);
            holder.numberText.setTextSize(16);
        }
        else {
            holder.numberText.getPaint().setFakeBoldText(false);
            holder.numberText.setTextSize(14);
        }
        holder.nameText.setText(resultData.getName()) ;
        setNumberText(holder.numberText, resultData.getType(), resultData.getNumber()) ;
    }

    private void setNumberText(TextView numberTextView, int type, String number){
        StringBuilder builder = new StringBuilder(number) ;
        switch (type){
            // Flat appends a down arrow, high and ultrahigh an up arrow, and any other type leaves
            // the number bare.
            case WeighResultData.TYPE_FLAT :

                builder.append("\u2193") ;
                break;

            case WeighResultData.TYPE_HIGH :

                builder.append("\u2191");
                break;

            case WeighResultData.TYPE_ULTRAHIGH :

                builder.append("\u2191");
                break;

            default :

                break;
        }

        // 数值为黑色，箭头为红色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(AppUtils.getColor(R.color.color_red)) ;
        ForegroundColorSpan blackColorSpan = new ForegroundColorSpan(AppUtils.getColor(R.color.color_black)) ;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(builder.toString()) ;
        // Example: number 23.5 with TYPE_HIGH gives 23.5 plus an up arrow, black over indices 0 to
        // 4 and red over 4 to 5; with no arrow the red span covers an empty range.
        stringBuilder.setSpan(blackColorSpan, 0, number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(colorSpan, number.length(), builder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        numberTextView.setText(stringBuilder);
    }

    class HeadHolder extends RecyclerView.ViewHolder {
        private TextView numberText ;
        private TextView nameText ;

        public HeadHolder(View itemView) {
            super(itemView);
            // LinearLayout params, 60dp tall, at the width computed in the constructor.
            itemView.setLayoutParams(
                    new LinearLayout.LayoutParams(itemWidth, AppUtils.dp2px(60))) ;
            nameText = (TextView)itemView.findViewById(R.id.tv_name) ;
            numberText = (TextView)itemView.findViewById(R.id.tv_number) ;
        }
    }
}
