/*
 * Turns the contract's list and delete requests into ApiClient calls for the current user's uid,
 * and hands each page or deletion back to HistoricalRecordActivity. Every request goes through one
 * subscriber factory that tags a failure with a type code. The activity can then tell a failed
 * first load, refresh, load more or delete apart. The constructor registers the presenter with the
 * view, so it must be built before the view issues any request.
 */
package com.wellarix.bodyfatscale.module.historical_record.presenter;

import com.wellarix.bodyfatscale.api.ApiClient;
import com.wellarix.bodyfatscale.entity.net.HistoricalRecordBean;
import com.wellarix.bodyfatscale.module.historical_record.HistoricalRecordActivity;
import com.wellarix.bodyfatscale.module.historical_record.contract.HistoricalRecordContract;
import com.wellarix.bodyfatscale.subscriber.ProgressSubscriber;
import com.wellarix.bodyfatscale.subscriber.ResultCallback;
import com.wellarix.bodyfatscale.util.AppUtils;

import java.util.List;

/**
 * Loads the current user's measurements page by page and deletes single records.
 */
public class HistoricalRecordPresenter implements HistoricalRecordContract.Presenter {

    private static final int ERROR_FIRST_LOAD = 0;
    private static final int ERROR_REFRESH = 1;
    private static final int ERROR_LOAD_MORE = 2;
    /** Not one of the list's codes, so the activity only shows the message. */
    private static final int ERROR_DELETE = 3;

    private HistoricalRecordActivity view;

    public HistoricalRecordPresenter(HistoricalRecordActivity view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadFirstPage(boolean withDialog) {
        // Both cases ask for page 1 and differ only in error code and dialog; a failed
        // pull-to-refresh, for example, reports 1 with no dialog.
        loadPage(1, withDialog ? ERROR_FIRST_LOAD : ERROR_REFRESH, withDialog);
    }

    @Override
    public void loadMore(int page) {
        loadPage(page, ERROR_LOAD_MORE, false);
    }

    @Override
    public void deleteRecord(String id, final int position) {
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public void onResult(String s) {
                view.showDeleted(position);
            }
        };
        // Deletion passes withDialog true, as a first load does; on success the view gets back the
        // same position it passed in.
        ApiClient.deleteBodyFatData(id, view.bindToLifecycle(), subscriber(callback, ERROR_DELETE, true));
    }

    private void loadPage(final int page, int errorType, boolean withDialog) {
        ResultCallback<List<HistoricalRecordBean>> callback = new ResultCallback<List<HistoricalRecordBean>>() {
            @Override
            public void onResult(List<HistoricalRecordBean> records) {
                // The page number itself is passed as the showRecords type.
                view.showRecords(page, records);
            }
        };
        ApiClient.getBodyFatDataPageList(AppUtils.getUid(), page, view.bindToLifecycle(),
                subscriber(callback, errorType, withDialog));
    }

    private <T> ProgressSubscriber<T> subscriber(ResultCallback<T> callback, final int errorType, boolean withDialog) {
        return new ProgressSubscriber<T>(callback, view, withDialog) {
            @Override
            public void onError(Throwable e) {
                // onCompleted only hides the dialog; the view shows the message instead of
                // ProgressSubscriber's own toast.
                onCompleted();
                view.showError(errorType, AppUtils.getErrorMessage(e));
            }
        };
    }
}
