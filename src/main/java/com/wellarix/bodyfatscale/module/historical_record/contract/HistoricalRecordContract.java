package com.wellarix.bodyfatscale.module.historical_record.contract;

import com.wellarix.bodyfatscale.entity.net.HistoricalRecordBean;

import java.util.List;

/**
 * 历史记录契约接口
 */
public interface HistoricalRecordContract {

    interface View {

        void setPresenter(Presenter presenter);

        /**
         * type 1 is the first page (first load or pull-to-refresh); any other value is that later
         * page.
         */
        void showRecords(int type, List<HistoricalRecordBean> results);

        /**
         * type 0: first load failed, 1: refresh failed, 2: load more failed.
         */
        void showError(int type, String msg);

        /**
         * position is the value given to deleteRecord, returned unchanged once the server confirms
         * the delete.
         */
        void showDeleted(int position);
    }

    interface Presenter {

        /**
         * Loads page 1; true shows the loading dialog (first load), false is pull-to-refresh.
         */
        void loadFirstPage(boolean withDialog);

        /**
         * The page number is echoed back as showRecords' type.
         */
        void loadMore(int page);

        /**
         * position is not sent to the server; it only returns through showDeleted.
         */
        void deleteRecord(String id, int position);
    }
}
