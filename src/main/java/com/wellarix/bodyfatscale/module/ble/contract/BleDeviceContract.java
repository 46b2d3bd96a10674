/*
 * Declares the pair of roles for talking to the scale. The view receives status, readings and
 * device info; the controller connects, writes commands and runs the heartbeat. The view is handed
 * its controller through DataConsumer.onData, which BleDevicePresenter calls in its constructor.
 */
package com.wellarix.bodyfatscale.module.ble.contract;

import android.bluetooth.BluetoothDevice;

import com.wellarix.bodyfatscale.base.DataConsumer;
import com.wellarix.bodyfatscale.base.Refreshable;
import com.wellarix.bodyfatscale.entity.other.BodyFatData;
import com.wellarix.bodyfatscale.entity.other.User;
import com.wellarix.bodyfatscale.entity.other.WeightData;
import com.wellarix.bodyfatscale.module.ble.util.BleMessage;

import java.util.List;

public interface BleDeviceContract {

    interface BleDeviceView extends DataConsumer<BleDeviceController>{

        void onDeviceReady();

        /**
         * BleDevicePresenter reports state 1 after connecting, 2 after services are discovered and
         * 3 on a disconnect, failure or write error.
         */
        void onDeviceStateChanged(int state, BluetoothDevice device);

        void showWeightData(WeightData weightData);

        void showSettings(BleMessage.BleCommandResult result);

        /**
         * type is one of the INFO_ constants of BleDevicePresenter; content is the parsed value as
         * text.
         */
        void showDeviceInfo(int type, String content);

        void onConnectionChanged(boolean connected);

        /**
         * isHistory is true for stored records and false for a new measurement.
         */
        void onBodyFatData(boolean isHistory, BodyFatData bodyFatData);

        void onConnected();

    }

    interface BleDeviceController extends Refreshable {

        void connect(BluetoothDevice device);

        void disconnect();

        /**
         * Looks the device up from the address through the Bluetooth adapter, then follows the
         * same path as connect.
         */
        void connectByAddress(String address);

        void writeData(byte[] data);

        void powerOff();

        void syncUser(User user);

        void syncUserList(List<User> users);

        void setMode(byte mode);

        void requestStatus();

        void cancelMeasure();

        void sendUserData(User user);

        void startHeartbeat();

        void stopHeartbeat();

        /**
         * Clears the connected flag and cancels any pending connection attempt.
         */
        void stopReconnect();
    }
}
