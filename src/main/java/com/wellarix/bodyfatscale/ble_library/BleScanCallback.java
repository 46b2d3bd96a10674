package com.wellarix.bodyfatscale.ble_library;

import android.bluetooth.BluetoothDevice;

import com.wellarix.bodyfatscale.ble_library.exception.ScanException;
import com.wellarix.bodyfatscale.ble_library.scanner.ScanRecord;
import com.wellarix.bodyfatscale.ble_library.scanner.ScanResult;

import java.util.List;

/**
 * Scan events from BleManager, delivered on the main thread.
 */
public interface BleScanCallback {

    /**
     * A device whose name matches the scan's device name was seen (once per advertisement).
     */
    void onLeScan(BluetoothDevice device, int rssi, ScanRecord scanRecord);

    /**
     * When the scan stops: every matching device found, once each, with its latest values.
     */
    void onScanResult(List<ScanResult> results);

    /**
     * Called once the scan has stopped, whatever the reason it stopped.
     */
    void onScanStopped();

    /**
     * Called when the scan could not start or the system stopped it; the message says why.
     */
    void onScanFailure(ScanException scanException);
}
