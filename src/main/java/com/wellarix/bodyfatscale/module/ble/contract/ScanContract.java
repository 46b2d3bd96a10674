/*
 * Defines the scanning roles: the view is told when a scan starts, when a device is found, when
 * Bluetooth is off and when the location rationale is needed; the controller starts, stops and
 * asks for permission.
 */
package com.wellarix.bodyfatscale.module.ble.contract;

import android.bluetooth.BluetoothDevice;

import com.wellarix.bodyfatscale.base.DataConsumer;
import com.wellarix.bodyfatscale.base.Refreshable;
import com.wellarix.bodyfatscale.ble_library.scanner.ScanRecord;

public interface ScanContract {

    interface ScanView extends DataConsumer<ScanController>{

        void onScanStarted();

        /**
         * Only devices whose scan record passes the presenter's filter arrive here.
         */
        void onDeviceFound(BluetoothDevice device, int rssi, ScanRecord scanRecord);

        void onBluetoothDisabled();

        void showLocationPermissionRationale();
    }
    interface ScanController extends Refreshable{

        void startScan();

        void stopScan();

        void onStart(BluetoothDevice device);

        void requestPermission();
    }
}
