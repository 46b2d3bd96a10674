package com.wellarix.bodyfatscale.ble_library;

import android.bluetooth.BluetoothGattCharacteristic;

import com.wellarix.bodyfatscale.ble_library.exception.WriteException;

/**
 * Write events from BleManager, delivered on the main thread.
 */
public interface BleWriteCallback {

    /**
     * @param characteristic a copy holding the bytes that were written
     */
    void onWriteSuccess(BluetoothGattCharacteristic characteristic);

    /**
     * Called when a write to the characteristic failed; the exception message says why.
     */
    void onWriteFailure(WriteException writeException);
}
