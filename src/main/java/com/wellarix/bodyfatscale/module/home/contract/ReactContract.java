package com.wellarix.bodyfatscale.module.home.contract;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.wellarix.bodyfatscale.base.Refreshable;

public interface ReactContract {
    interface ReactPresenter {
        void attachView(ReactView view);

        void showPortrait(String imageUrl);
    }

    interface ReactView extends Refreshable {
        /**
         * Results go back through the bridge Callback given with the call.
         */
        void uploadPortrait(String uid, String path, Callback callback);

        /**
         * The picked photo is returned asynchronously through the bridge Promise; source 0 is the
         * camera.
         */
        void pickPhoto(int source, Promise promise);
    }
}
