package com.wellarix.bodyfatscale.module.home.contract;

import android.bluetooth.BluetoothDevice;

import com.wellarix.bodyfatscale.base.Refreshable;
import com.wellarix.bodyfatscale.entity.other.BodyFatData;
import com.wellarix.bodyfatscale.entity.other.UserEntity;
import com.wellarix.bodyfatscale.entity.other.WeighResultData;

import java.util.List;

/**
 * 〈体脂秤Contract〉
 */
public interface BodyFatContract {
    /**
     * Besides driving the scan and connection, the presenter also receives the progress, result
     * and error events it relays to the view.
     */
    interface BodyFatPresenter{
        void attachView(BodyFatView view);

        void startScan();

        void onNotice(String title);

        void onStatus(String state);

        void onWarning(String warning);

        void onMessage(String msg);

        void connectDevice(int status, BluetoothDevice device);

        void saveBodyFat(BodyFatData bodyFatData);

        void handleResult(boolean upResult, String upErrorMsg);

        void updateProgress(int progress);

        void showResults(List<WeighResultData> weighResultDatas, boolean isExcessWeight);

        void showError(int type, String error);

        void showTip(String tip);

        void showName(String name);
    }

    /**
     * Invoked once the user shown in confirmUser has been accepted.
     */
    interface ConfirmCallback {
        void onConfirmed();
    }

    interface BodyFatView extends Refreshable{
        void showScanning();

        void showConnected();

        void showBodyFat(BodyFatData bodyFatData);

        void showWeight(int type, double weightValue);

        void showUser(UserEntity user);

        void hideLoading();

        /**
         * The view asks for confirmation of the matched user and calls back to continue.
         */
        void confirmUser(UserEntity user, ConfirmCallback confirmCallback);

        void showDevice(BluetoothDevice device);

        void showIdle();
    }
}
