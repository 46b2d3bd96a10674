package com.wellarix.bodyfatscale.ble_library;

import android.bluetooth.BluetoothGatt;

import com.wellarix.bodyfatscale.ble_library.exception.ConnectException;

/**
 * Connection events from BleManager, delivered on the main thread.
 */
public interface BleConnectCallback {

    void onStartConnect();

    /**
     * The link is up; service discovery starts right after.
     */
    void onConnectSuccess();

    /**
     * A link that was up went down.
     */
    void onDisconnected();

    /**
     * Comes after onConnectSuccess once discovery succeeds; gatt is the live connection that
     * BleManager keeps open.
     */
    void onServicesDiscovered(BluetoothGatt gatt);

    /**
     * The link could not be made, or the services could not be discovered.
     */
    void onConnectFailure(ConnectException connectException);
}
