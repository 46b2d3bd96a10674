/*
 * Lays out family members as cells of an avatar and nickname in a RecyclerView, with each cell's
 * width shared out from the screen width. The constructor fixes the usable width once; setUsers
 * stores the list, picks a per-cell width from how many users it holds and refreshes, and each new
 * holder takes that width when it is created. Binding loads the avatar through Glide and wires a
 * click that hands the holder, user and position to the listener set with setOnItemClickListener.
 */
package com.wellarix.bodyfatscale.module.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.callback.OnItemClickListener;
import com.wellarix.bodyfatscale.entity.other.UserEntity;
import com.wellarix.bodyfatscale.module.home.DataDistributionActivity;
import com.wellarix.bodyfatscale.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 〈成员分布适配器〉
 */
public class DataDistributionAdapter extends RecyclerView.Adapter{
    private DataDistributionActivity activity ;
    /**
     * Screen width in pixels minus dp2px(150), set only in the constructor.
     */
    private int availableWidth ;
    /**
     * Width given to each holder when it is created; holders made before a later setUsers keep
     * their old width.
     */
    private int itemWidth ;

    /**
     * Replaced by setUsers with the caller's list itself; the empty default makes getItemCount
     * return 0 before any users arrive.
     */
    private List<UserEntity> users = new ArrayList<>() ;

    private OnItemClickListener<UserEntity> listener ;

    private RequestOptions requestOptions = new RequestOptions().centerCrop().
            placeholder(R.drawable.imgs_icondefaulthead).
            error(R.drawable.imgs_icondefaulthead).
            diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);


    public DataDistributionAdapter(DataDistributionActivity activity){
        this.activity = activity ;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        availableWidth = metrics.widthPixels - AppUtils.dp2px(150) ;
    }

    public void setUsers(List<UserEntity> users){
        this.users = users ;

        // 按成员数量平分可用宽度，最多三列
        int count = users.size() ;
        // Example: with availableWidth at 630px, one user gets 630, two get 315 each, and three or
        // more get 210 each; an empty list also falls to the last branch.
        if(count == 1) {
            itemWidth = availableWidth ;
        }
        else if(count == 2) {
            itemWidth = availableWidth / 2 ;
        }
        else {
            itemWidth = availableWidth / 3 ;
        }

        notifyDataSetChanged() ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DistributionHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return users.size() ;
    }

    public DistributionHolder createHolder(ViewGroup parent, int viewType) {
        DistributionHolder holder = new DistributionHolder(
                LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_data_distribution_layout, parent, false)) ;
        return holder ;
    }

    public void bindItem(DistributionHolder holder, final int position) {
        UserEntity user = users.get(position) ;

        holder.nameText.setText(user.getNickname());
        // The shared options give a centre crop and show the default head image while loading or
        // on failure, then a circle crop is applied for a round avatar.
        Glide.with(activity).load(user.getImageUri())
                .apply(requestOptions)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.avatar) ;
        bindClick(holder, position) ;
    }

    private void bindClick(final DistributionHolder holder, final int position) {
        // The position is fixed at bind time but the user is read from the current list on click,
        // and the listener is checked on click, so it may be set after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClick(holder, users.get(position), position) ;
                }
            }
        }) ;
    }

    class DistributionHolder extends RecyclerView.ViewHolder {
        private ImageView avatar ;
        private TextView nameText ;


        public DistributionHolder(View itemView) {
            super(itemView);
            // Uses the adapter's current itemWidth and the parent's full height, so setUsers must
            // run before holders are created for its width to apply.
            itemView.setLayoutParams(
                    new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)) ;
            avatar = (ImageView)itemView.findViewById(R.id.iv_head) ;
            nameText = (TextView)itemView.findViewById(R.id.tv_name) ;
        }
    }

    public void setOnItemClickListener(OnItemClickListener<UserEntity> listener) {
        this.listener = listener ;
    }
}
