package com.wellarix.bodyfatscale.ble_library;

import android.bluetooth.BluetoothGattCharacteristic;

import com.wellarix.bodyfatscale.ble_library.exception.NotifyException;

/**
 * Notification events from BleManager, delivered on the main thread.
 */
public interface BleNotifyCallback {

    /**
     * @param characteristic a copy holding the value of this one notification
     */
    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

    /**
     * Called when notifications could not be switched on or off; the message says why.
     */
    void onNotifyFailure(NotifyException notifyException);
}
