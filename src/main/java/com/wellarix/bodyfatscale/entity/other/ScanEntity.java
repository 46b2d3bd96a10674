/*
 * Pairs a Bluetooth device with a signal-strength reading, offers chained setters, and orders
 * entries by that reading.
 */
package com.wellarix.bodyfatscale.entity.other;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;

public class ScanEntity implements Comparable<ScanEntity> {

    private BluetoothDevice bluetoothDevice;
    private int rssi;

    public ScanEntity(BluetoothDevice bluetoothDevice, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
    }

    /**
     * Leaves the device null and rssi at 0 until the setters are called.
     */
    public ScanEntity() {
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public ScanEntity setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
        return this;
    }

    public int getRssi() {
        return rssi;
    }

    public ScanEntity setRssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    @Override
    public int compareTo(@NonNull ScanEntity o) {
        // Subtraction gives ascending order by rssi: -80 against -50 yields -30, so the weaker -80
        // entry sorts first. Reverse the comparator to list the strongest devices first.
        return this.getRssi() - o.getRssi();
    }
}
