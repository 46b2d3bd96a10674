/*
 * Declares the scale screen's two sides: a presenter called with scan, connection, calculation and
 * display events, and a Refreshable view that measures, computes body fat from full data or from
 * an ADC value with a weight, sets and confirms users and connects to a Bluetooth device.
 */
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
     * Besides driving the scan and connection, the presenter also receives the weight text,
     * results, body type, health tip, integral, grade and user details to show, and schedules the
     * body fat calculation.
     */
    interface BodyFatPresenter{
        void attachView(BodyFatView view);

        void startScan();

        void onNotice(String title);

        void showHealthTip(String healthTip);

        void showNickname(String nickname);

        void showAvatar(String userHeadUrl);

        void connectDevice(int status, BluetoothDevice device);

        void chooseDataOwner(BodyFatData bodyFatData);

        void showWeightText(boolean calculating, String text);

        void scheduleCalculation(int adc);

        void showResults(List<WeighResultData> weighResultDatas, boolean calculateComplete);

        void showBodyType(int bodyTypeCode, String bodyTypeName);

        void showIntegral(String integral);

        void showGrade(String grade);
    }

    /**
     * Passed with a user to the view's confirmUser; onConfirmed is its only method and takes no
     * arguments.
     */
    interface ConfirmCallback {
        void onConfirmed();
    }

    interface BodyFatView extends Refreshable{
        void showCachedResults();

        void startMeasure();

        void computeBodyFat(BodyFatData bodyFatData);

        /**
         * Takes a raw ADC reading with a weight, next to computeBodyFat, which takes a full
         * BodyFatData.
         */
        void computeBodyFatFromAdc(int adc, double weight);

        void setUser(UserEntity user);

        void stopMeasure();

        void confirmUser(UserEntity user, ConfirmCallback confirmCallback);

        void connect(BluetoothDevice device);

        void resyncUsers();
    }
}
