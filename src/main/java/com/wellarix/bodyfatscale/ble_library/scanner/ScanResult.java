/*
 * Holds one device that a scan found, with its last signal strength and its raw scan record, and
 * prints all three for logging.
 */
package com.wellarix.bodyfatscale.ble_library.scanner;

import android.bluetooth.BluetoothDevice;

import com.wellarix.bodyfatscale.module.ble.util.BleCodec;

/**
 * A device found by a scan: the device, its last signal strength and its scan record.
 */
public class ScanResult {

    private final BluetoothDevice device;
    private final int rssi;
    private final ScanRecord scanRecord;

    public ScanResult(BluetoothDevice device, int rssi, ScanRecord scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    @Override
    public String toString() {
        // Expects a non-null scan record holding a non-null array, because the whole array, from
        // index 0 to its length, is hex-encoded.
        byte[] bytes = scanRecord.getBytes();
        return "ScanResult{" +
                "device=" + device.getAddress() +
                ", rssi=" + rssi +
                ", scanRecord=" + BleCodec.bytesToHexString(0, bytes.length, bytes) +
                '}';
    }
}
