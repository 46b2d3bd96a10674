/*
 * Loads the family member list and hands it to the activity through showUsers. When the list is
 * empty or the request fails, it falls back to a one-entry list holding the stored current user.
 * The constructor registers this object with the activity through onData. loadMembers then shows a
 * loading dialog, requests the members by family id and the activity's uid, and closes the dialog
 * on both the success and the error path.
 */
package com.wellarix.bodyfatscale.module.home.presenter;

import com.wellarix.bodyfatscale.api.ApiClient;
import com.wellarix.bodyfatscale.entity.other.UserEntity;
import com.wellarix.bodyfatscale.module.home.DataDistributionActivity;
import com.wellarix.bodyfatscale.module.home.contract.UserContract;
import com.wellarix.bodyfatscale.other.BaseObserver;
import com.wellarix.bodyfatscale.storage.UserInfoStore;
import com.wellarix.bodyfatscale.util.AppUtils;
import com.wellarix.bodyfatscale.util.Logger;
import com.wellarix.bodyfatscale.view.dialog.LoadingDialog;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.ArrayList;
import java.util.List;

public class DataDistributionPresenter implements UserContract.UserView {

    private DataDistributionActivity activity;
    /**
     * The activity itself, held under its contract type; every result goes back through it.
     */
    private UserContract.UserPresenter view;
    private LoadingDialog progressDialog;

    public DataDistributionPresenter(DataDistributionActivity activity) {
        this.activity = activity;
        this.view = activity;
        view.onData(this);
        progressDialog = new LoadingDialog(this.activity);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void loadMembers() {
        // The dialog opens before the request starts, and the success and error callbacks each
        // close it.
        SocializeUtils.safeShowDialog(progressDialog);
        BaseObserver observer = new BaseObserver() {
            @Override
            public void onNext(Object resp) {
                List<UserEntity> users = (List<UserEntity>) resp;
                handleUsers(users);
            }

            public void handleUsers(List<UserEntity> beanList) {
                // A null list and an empty list both take the fallback, so showUsers is never
                // called with an empty list from this method.
                if (beanList != null && beanList.size() > 0) {
                    view.showUsers(beanList);
                } else {
                    showCurrentUserOnly();
                }
                SocializeUtils.safeCloseDialog(progressDialog);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                Logger.error("tag", "请求家庭成员列表失败" + throwable.getMessage());
                // A failed request is logged and then shown the same way as an empty result, so
                // the screen still lists the current user.
                showCurrentUserOnly();
                SocializeUtils.safeCloseDialog(progressDialog);
            }
        };
        ApiClient.getFamilyMembers(getFamilyKey(), activity.getUid(), observer);
    }

    private String getFamilyKey() {
        return AppUtils.getFamilyId();
    }

    private UserEntity getCurrentUser() {
        return UserInfoStore.loadUserInfo();
    }

    /**
     * The single entry is whatever UserInfoStore.loadUserInfo returns, added without a null check.
     */
    private void showCurrentUserOnly() {
        List<UserEntity> users = new ArrayList<UserEntity>();
        users.add(getCurrentUser());
        view.showUsers(users);
    }

}
