package com.wellarix.bodyfatscale.module.home.contract;

import com.wellarix.bodyfatscale.base.DataConsumer;
import com.wellarix.bodyfatscale.base.Refreshable;
import com.wellarix.bodyfatscale.entity.other.UserEntity;

import java.util.List;

/**
 * 〈切换用户契约接口类〉
 */
public interface UserContract {

    /**
     * Receives the loaded user list or an error message and forwards it to its UserView.
     */
    interface UserPresenter extends DataConsumer<UserView>{
        void showUsers(List<UserEntity> users);

        void showError(String error);
    }

    interface UserView extends Refreshable{
        /**
         * Starts the family member request; the result reaches the UserPresenter's showUsers.
         */
        void loadMembers();
    }
}
