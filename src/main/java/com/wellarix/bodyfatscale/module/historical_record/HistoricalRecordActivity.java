/*
 * Shows history records as a paged list with pull-to-refresh and load-more, and lets the user open
 * or delete a record. The presenter is handed back through setPresenter and answers with
 * showRecords, showError or showDeleted. A type of 1 in showRecords means the first page, and any
 * other type means a further page. The page field tracks the last page asked for. The ViewSwitcher
 * shows the list as child 0 and the empty text as child 1.
 */
package com.wellarix.bodyfatscale.module.historical_record;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.base.activity.BaseActivity;
import com.wellarix.bodyfatscale.callback.OnItemClickListener;
import com.wellarix.bodyfatscale.callback.OnTextSelectListener;
import com.wellarix.bodyfatscale.entity.net.HistoricalRecordBean;
import com.wellarix.bodyfatscale.module.historical_record.adapter.HistoricalRecordAdapter;
import com.wellarix.bodyfatscale.module.historical_record.contract.HistoricalRecordContract;
import com.wellarix.bodyfatscale.module.historical_record.presenter.HistoricalRecordPresenter;
import com.wellarix.bodyfatscale.module.rn.RNManagerActivity;
import com.wellarix.bodyfatscale.util.AppUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录
 */
public class HistoricalRecordActivity extends BaseActivity implements OnTextSelectListener,
        OnItemClickListener<HistoricalRecordBean>, HistoricalRecordContract.View,
        OnLoadmoreListener, OnRefreshListener {

    private HistoricalRecordAdapter adapter;
    private HistoricalRecordContract.Presenter presenter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private ViewSwitcher viewSwitcher;
    private TextView emptyView;

    /**
     * Pages count from 1; the counter is reset to 1 on refresh, raised before each load-more and
     * lowered again when that load fails.
     */
    private int page = 1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, HistoricalRecordActivity.class));
    }

    @Override
    protected void initBefore() {
        new HistoricalRecordPresenter(this);
    }

    @Override
    public void initData() {
        presenter.loadFirstPage(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_historical_record;
    }

    @Override
    public void initFragment() {
        viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        setTitleText(AppUtils.getString(R.string.string_weight_recording));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(AppUtils.getResources().getDrawable(R.drawable.shape_wide_line));
        recyclerView.addItemDecoration(decoration);
        // The list shows first; showRecords, showError and showDeleted can switch to the empty
        // view.
        viewSwitcher.setDisplayedChild(0);
    }

    @Override
    public void onAfterCreate() {
        super.onAfterCreate();
        // This activity serves both refresh and load-more.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
    }

    @Override
    public void setPresenter(HistoricalRecordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showRecords(int type, List<HistoricalRecordBean> results) {
        // Both indicators are stopped for either type of result.
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();
        if (type == 1){
            // The first non-empty first page creates the adapter, and because of the cast it needs
            // results to be an ArrayList. Later non-empty first pages replace the adapter's items,
            // and a null or empty first page shows the empty view with the no-data text.
            if (results != null && results.size() > 0 && adapter == null) {
                adapter = new HistoricalRecordAdapter(this, (ArrayList<HistoricalRecordBean>) results, this);
                adapter.setOnDeleteListener(this);
                recyclerView.setAdapter(adapter);
            } else if (results != null && results.size() > 0){
                adapter.clear();
                adapter.addAll(results);
            } else {
                viewSwitcher.setDisplayedChild(1);
                emptyView.setText(AppUtils.getString(R.string.string_no_data_is_available));
            }
        } else {
            if (results != null && results.size() > 0){
                // Appending needs an adapter already made by a non-empty first page; an empty
                // further page marks loading as finished so load-more stops.
                adapter.addAll(results);
            } else {
                refreshLayout.setLoadmoreFinished(true);//设置为全部加载完毕，并带有提示
            }
        }
    }

    @Override
    public void showError(int type, String msg) {
        showToast(msg);
        // Type 1 keeps the current list and only stops the refresh indicator; types other than 0,
        // 1 and 2 get only the toast.
        switch (type) {
            case 0:
                viewSwitcher.setDisplayedChild(1);
                // On type 0 the empty view shows with no text, and the message is given by toast.
                emptyView.setText("");
                break;
            case 1:
                refreshLayout.finishRefresh();
                break;
            case 2:
                refreshLayout.finishLoadmore();
                page--;
                break;
        }
    }


    @Override
    public void showDeleted(int position) {
        adapter.removeItem(position);
        // Removing the last row switches to the empty view with the no-data text.
        if (adapter.getItems().size() == 0) {
            viewSwitcher.setDisplayedChild(1);
            emptyView.setText(AppUtils.getString(R.string.string_no_data_is_available));
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Pull-to-refresh starts from page 1 again, and presenter.loadFirstPage(false) reloads the
        // list.
        page = 1;
        presenter.loadFirstPage(false);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The page is raised before the request and lowered again in showError when the request
        // fails, so the next try loads the same page.
        page ++;
        presenter.loadMore(page);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, HistoricalRecordBean item, int position) {
        // Passes the record's id to RNManagerActivity together with the fixed code 4.
        RNManagerActivity.launchWithId(this,4,item.getId());
    }

    @Override
    public void onTextSelect(final String id, final int position) {
        // The dialog can't be cancelled by back or an outside tap, so one of its two buttons must
        // close it; only the yes button asks the presenter to delete, passing both the record id
        // and the row position.
        new AlertDialog.Builder(this).setTitle(R.string.string_cue_phrases)
                .setMessage(R.string.string_delete_this_record)
                .setNegativeButton(R.string.string_historical_record_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.string_historical_record_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.deleteRecord(id, position);
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }
}
