/*
 * Lists the callbacks for scale events: device readiness, weight readings, command results,
 * body-fat records (stored or new), connection state changes, and device info strings tagged with
 * an INFO_ type code.
 */
package com.wellarix.bodyfatscale.module.ble.contract;

import android.bluetooth.BluetoothDevice;

import com.wellarix.bodyfatscale.entity.other.BodyFatData;
import com.wellarix.bodyfatscale.entity.other.WeightData;
import com.wellarix.bodyfatscale.module.ble.util.BleMessage;

public interface BleEventListener {
    void onDeviceReady();

    void onWeightData(WeightData weightData);

    void onSettingsStatus(BleMessage.BleCommandResult result);

    /**
     * isHistory separates stored records sent by the scale from a measurement just taken.
     */
    void onBodyFatData(boolean isHistory, BodyFatData bodyFatData);

    void onDeviceStateChanged(int state, BluetoothDevice device);

    /**
     * @see com.wellarix.bodyfatscale.module.ble.presenter.BleDevicePresenter#INFO_VERSION
     * @see com.wellarix.bodyfatscale.module.ble.presenter.BleDevicePresenter#INFO_MCU_TIME
     * @see com.wellarix.bodyfatscale.module.ble.presenter.BleDevicePresenter#INFO_MCU_DATE
     * @see com.wellarix.bodyfatscale.module.ble.presenter.BleDevicePresenter#INFO_USER_ID
     * @see com.wellarix.bodyfatscale.module.ble.presenter.BleDevicePresenter#INFO_ADC
     */
    void showDeviceInfo(int type, String content);
}
