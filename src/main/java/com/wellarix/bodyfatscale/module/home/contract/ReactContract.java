package com.wellarix.bodyfatscale.module.home.contract;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.wellarix.bodyfatscale.base.Refreshable;

public interface ReactContract {
    interface ReactPresenter {
        void attachView(ReactView view);

        void loadUser(String userId);
    }

    interface ReactView extends Refreshable {
        /**
         * Results go back through the bridge Callback given with the call.
         */
        void bindAccount(String accessToken, String userId, Callback callback);

        /**
         * Weighing records are returned asynchronously through the bridge Promise, at most limit
         * entries.
         */
        void queryWeight(int limit, Promise promise);
    }
}
