/*
 * Finds scales over BLE for an activity that also acts as the scan view. onStart fetches the
 * BleManager singleton, asks for Bluetooth to be enabled if it is off, registers a scan callback
 * and tries to scan. Scanning needs location permission: without it the view is asked to show a
 * rationale, and a grant through requestPermission starts the scan. Only scan records accepted by
 * BleCodec reach the view. bleManager is set in onStart, so onStart must run before stopScan or
 * refresh.
 */
package com.wellarix.bodyfatscale.module.ble.presenter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanSettings;
import android.support.annotation.NonNull;

import com.wellarix.bodyfatscale.ble_library.BleManager;
import com.wellarix.bodyfatscale.ble_library.BleScanCallback;
import com.wellarix.bodyfatscale.ble_library.exception.ScanException;
import com.wellarix.bodyfatscale.ble_library.scanner.ScanRecord;
import com.wellarix.bodyfatscale.ble_library.scanner.ScanResult;
import com.wellarix.bodyfatscale.module.ble.contract.ScanContract;
import com.wellarix.bodyfatscale.module.ble.util.BleCodec;
import com.wellarix.bodyfatscale.module.ble.view.ScanActivity;
import com.wellarix.bodyfatscale.module.home.HomeActivity;
import com.wellarix.bodyfatscale.util.Logger;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public class ScanPresenter implements ScanContract.ScanController {

    /**
     * Used both for the permission request and for the settings dialog opened after a permanent
     * denial.
     */
    public static final int REQUEST_CODE_PERMISSION = 100;
    private static final String TAG = ScanPresenter.class.getSimpleName();
    private BleManager bleManager;
    private ScanContract.ScanView scanView;
    private Activity activity;
    /**
     * On a grant the scan starts at once. On a denial, the settings dialog opens only if the
     * permission is permanently denied; otherwise nothing happens.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            scanDevices();
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                AndPermission.defaultSettingDialog(activity, REQUEST_CODE_PERMISSION).show();
            }
        }
    };

    /**
     * Both constructors store the activity twice, once as the context for permissions and
     * Bluetooth and once as the scan view.
     */
    public ScanPresenter(ScanActivity scanView) {
        activity = scanView;
        this.scanView = scanView;
        this.scanView.onData(this);
    }
    public ScanPresenter(HomeActivity scanView) {
        activity = scanView;
        this.scanView = scanView;
        this.scanView.onData(this);
    }


    @Override
    public void refresh() {
        stopScan();
        bleManager.release();
        bleManager.removeCallbacks(TAG + hashCode());
        activity = null;
    }

    @Override
    public void onStart(BluetoothDevice device) {
        bleManager = BleManager.getInstance();
        // Only asks for Bluetooth to be enabled when BLE is supported and Bluetooth is off. The
        // scan is attempted right after; if Bluetooth is still off, startScan does nothing.
        if (bleManager.isSupportBle() && !bleManager.isBluetoothEnabled()) {
            bleManager.enableBluetooth(activity, 666);
        }
        registerScanCallback();
        startScan();
    }

    @Override
    public void startScan() {
        // Without permission only the rationale is shown, and the view decides whether to call
        // requestPermission. With permission but Bluetooth off, nothing happens.
        if (!hasLocationPermission()) {
            scanView.showLocationPermissionRationale();
        } else {
            //开始扫描
            boolean isEnabled = bleManager.isBluetoothEnabled();
            if (isEnabled) {
                scanDevices();
            }
        }
    }

    @Override
    public void requestPermission() {
        // Asks for location permission. The rationale listener shows the library's dialog, and the
        // result arrives in permissionListener.
        AndPermission.with(activity).requestCode
                (ScanPresenter.REQUEST_CODE_PERMISSION).permission(Permission.LOCATION).callback
                (permissionListener).rationale(new RationaleListener(){

            @Override
            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                AndPermission.rationaleDialog(activity, rationale).show();
            }
        }).start();
    }

    @Override
    public void stopScan() {
        bleManager.stopScan();
    }

    /**
     * 注册扫描蓝牙设备回调
     */
    private void registerScanCallback() {
        // The key includes this instance's hashCode, so each presenter has its own entry, and
        // refresh removes it with the same key.
        bleManager.addScanCallback(TAG + hashCode(), new BleScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, ScanRecord scanRecord) {
                Logger.error(TAG, device.getAddress() + "===============" + BleCodec.bytesToHexString(0, scanRecord.getBytes().length, scanRecord.getBytes()));
                // Records that BleCodec does not accept are only logged.
                if (BleCodec.isAcknowledgement(scanRecord.getBytes())) {
                    scanView.onDeviceFound(device, rssi, scanRecord);
                }
            }

            @Override
            public void onScanResult(List<ScanResult> results) {
                Logger.info(TAG, "扫描到设备：" + results.toString());
            }

            @Override
            public void onScanStopped() {
                Logger.info(TAG, "停止扫描");
            }

            @Override
            public void onScanFailure(ScanException scanException) {
                Logger.error(TAG, "扫描错误：" + scanException.toString());
            }
        });
    }

    private boolean hasLocationPermission() {
        return AndPermission.hasPermission(activity, Permission.LOCATION);
    }

    /**
     * 开始扫描可用设备
     */
    private void scanDevices() {
        // The view is told before the scan starts. The scan runs in low-power mode, stops after a
        // 20000 ms timeout and filters by a fixed device name.
        scanView.onScanStarted();
        bleManager.setScanTimeout(20000).setDeviceName("wellarix")
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).startScan(activity);
    }
}
