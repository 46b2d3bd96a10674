/*
 * Receives a measurement through startForResult, loads the family members through
 * DataDistributionPresenter and lists them in a horizontal row. The presenter and this activity
 * hold each other: the presenter's constructor passes itself back through onData, and loadMembers
 * answers through showUsers or showError. Picking a member writes that member's sex, age and
 * height into the measurement. The measurement and the member then go back to the caller with
 * RESULT_OK.
 */
package com.wellarix.bodyfatscale.module.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.base.activity.ParentBaseActivity;
import com.wellarix.bodyfatscale.callback.OnItemClickListener;
import com.wellarix.bodyfatscale.entity.other.BodyFatData;
import com.wellarix.bodyfatscale.entity.other.UserEntity;
import com.wellarix.bodyfatscale.module.home.adapter.DataDistributionAdapter;
import com.wellarix.bodyfatscale.module.home.contract.UserContract;
import com.wellarix.bodyfatscale.module.home.presenter.DataDistributionPresenter;
import com.wellarix.bodyfatscale.util.ActivityStack;
import com.wellarix.bodyfatscale.util.AppUtils;

import java.util.List;

/**
 * 成员分布：asks which family member a measurement belongs to and returns the measurement with
 * the chosen member.
 */
public class DataDistributionActivity extends ParentBaseActivity implements UserContract.UserPresenter,
        OnItemClickListener<UserEntity> {

    /**
     * Used both for the incoming extra and for the result extra, so the caller reads the
     * measurement back under the same key.
     */
    private static final String BODY_FAT_DATA_KEY = "body_fat_data_key";
    private static final String USER_KEY = "user_key";

    private BodyFatData bodyFatData;
    private UserContract.UserView presenter;
    private RecyclerView recyclerView;

    public static void startForResult(Activity activity, int requestCode, BodyFatData data) {
        Intent intent = new Intent(activity, DataDistributionActivity.class);
        intent.putExtra(BODY_FAT_DATA_KEY, data);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initBefore() {
        // The measurement arrives as a Serializable extra, so this screen edits a deserialized
        // copy, which is why the result has to carry it back.
        bodyFatData = (BodyFatData) getIntent().getSerializableExtra(BODY_FAT_DATA_KEY);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_data_distribution;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Members are laid out side by side, scrolling horizontally.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void initData() {
        // The presenter hands itself to onData from its constructor.
        new DataDistributionPresenter(this);
        presenter.loadMembers();
    }

    @Override
    public void onData(UserContract.UserView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showUsers(List<UserEntity> users) {
        // Each call builds a fresh adapter, so a second delivery of members replaces the list
        // instead of adding to it.
        DataDistributionAdapter adapter = new DataDistributionAdapter(this);
        adapter.setUsers(users);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showError(String error) {
        showToast(error);
    }

    /**
     * The current user's uid, sent with the family id when the members are loaded.
     */
    public String getUid() {
        return AppUtils.getUid();
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, UserEntity user, int position) {
        // Home recomputes the measurement from the data's own sex, age and height (the scale's
        // frame has none), so they are the chosen member's.
        bodyFatData.setSex(user.getSex());
        // A missing or unparsable birthday gives age 20 through calculateAge.
        bodyFatData.setAge(AppUtils.calculateAge(user.getBirthday()));
        bodyFatData.setHeight(user.getHeight());
        setResult(RESULT_OK, new Intent().putExtra(BODY_FAT_DATA_KEY, bodyFatData).putExtra(USER_KEY, user));
        ActivityStack.getInstance().finish(this);
    }
}
