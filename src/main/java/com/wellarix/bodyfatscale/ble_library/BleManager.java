package com.wellarix.bodyfatscale.ble_library;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.wellarix.bodyfatscale.ble_library.exception.ConnectException;
import com.wellarix.bodyfatscale.ble_library.exception.NotifyException;
import com.wellarix.bodyfatscale.ble_library.exception.ScanException;
import com.wellarix.bodyfatscale.ble_library.exception.WriteException;
import com.wellarix.bodyfatscale.ble_library.scanner.ScanRecord;
import com.wellarix.bodyfatscale.ble_library.scanner.ScanResult;
import com.wellarix.bodyfatscale.util.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 单例：BLE 扫描、连接、通知与写数据（基于 android.bluetooth）。
 * <p>
 * Callbacks are kept by key, one of each kind per key (adding again under a key replaces), and
 * removeCallbacks(key) removes exactly those. Every callback is delivered on the main thread.
 * One connection at a time. GATT operations (notification switches and writes) run one after
 * another in the order asked: the next starts once the previous one's result has been delivered,
 * so a write callback still sees the bytes it wrote. Methods may be called from any thread.
 */
public class BleManager {

    /**
     * Client Characteristic Configuration descriptor, written to switch notifications on or off.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Guarded by the synchronized getInstance; there is one manager per process.
     */
    private static BleManager instance;

    /**
     * Every callback and GATT event is posted to this handler, which runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * LinkedHashMap calls callbacks in the order their keys were first added. Replacing a key
     * keeps its place in that order.
     */
    private final Map<Object, BleScanCallback> scanCallbacks = new LinkedHashMap<>();
    private final Map<Object, BleConnectCallback> connectCallbacks = new LinkedHashMap<>();
    private final Map<Object, BleNotifyCallback> notifyCallbacks = new LinkedHashMap<>();
    private final Map<Object, BleWriteCallback> writeCallbacks = new LinkedHashMap<>();

    private int scanTimeout = 10000;
    private String deviceName;
    private int scanMode = ScanSettings.SCAN_MODE_LOW_POWER;
    private BluetoothLeScanner scanner;
    private boolean scanning;
    /**
     * Devices found by the current scan, by address, with their latest rssi and record.
     */
    private final Map<String, ScanResult> scanResults = new LinkedHashMap<>();

    private BluetoothGatt gatt;
    private boolean connected;
    /**
     * Pending GATT operations. operating is true from the moment one starts until its result has
     * been delivered.
     */
    private final LinkedList<Runnable> operations = new LinkedList<>();
    private boolean operating;

    private final Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private BleManager() {
    }

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public synchronized void addScanCallback(String key, BleScanCallback callback) {
        scanCallbacks.put(key, callback);
    }

    public synchronized void addConnectCallback(String key, BleConnectCallback callback) {
        connectCallbacks.put(key, callback);
    }

    public synchronized void addNotifyCallback(String key, BleNotifyCallback callback) {
        notifyCallbacks.put(key, callback);
    }

    public synchronized void addWriteCallback(String key, BleWriteCallback callback) {
        writeCallbacks.put(key, callback);
    }

    /**
     * Removes the callbacks of every kind added under this key.
     */
    public synchronized void removeCallbacks(Object key) {
        scanCallbacks.remove(key);
        connectCallbacks.remove(key);
        notifyCallbacks.remove(key);
        writeCallbacks.remove(key);
    }

    public boolean isSupportBle() {
        return AppUtils.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the system to switch Bluetooth on; the answer comes to activity.onActivityResult with
     * requestCode.
     */
    public void enableBluetooth(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }

    // ---------------------------------------------------------------- scan

    /**
     * @param scanTimeout ms after which startScan stops by itself
     */
    public synchronized BleManager setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
        return this;
    }

    /**
     * Only devices whose advertised name contains this text (ignoring case) are reported; null
     * reports every device.
     */
    public synchronized BleManager setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    /**
     * @param scanMode one of ScanSettings.SCAN_MODE_* (0 low power, 1 balanced, 2 low latency)
     */
    public synchronized BleManager setScanMode(int scanMode) {
        this.scanMode = scanMode;
        return this;
    }

    /**
     * Starts an LE scan with the settings given (a running scan is stopped first). Each matching
     * advertisement goes to onLeScan; when the timeout passes or stopScan is called,
     * onScanResult gets each device once and then onScanStopped follows.
     *
     * @param activity the screen that asked for the scan (the scan does not keep it)
     */
    public synchronized void startScan(Activity activity) {
        // Stopping first reports the old scan's results from a copy, so clearing scanResults below
        // does not change what is reported.
        stopScan();
        // A null scanner here means Bluetooth is off or has no LE scanner; the failure is posted,
        // never thrown.
        scanner = isBluetoothEnabled() ? getBluetoothAdapter().getBluetoothLeScanner() : null;
        if (scanner == null) {
            postScanFailure(new ScanException("Bluetooth is off or has no LE scanner"));
            return;
        }
        // Results are cleared only once a scanner is found, so a failed start leaves the previous
        // results in place.
        scanResults.clear();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(scanMode).build();
        try {
            // No system filter: names are matched by contains in onFound.
            scanner.startScan(null, settings, leScanCallback);
        } catch (SecurityException e) {
            postScanFailure(new ScanException("no permission to scan: " + e.getMessage()));
            return;
        }
        // scanning is set only after startScan succeeded, so a later stopScan after a failure does
        // nothing and reports nothing.
        scanning = true;
        // The timeout counts from this start and is removed in stopScan and on scan failure.
        handler.postDelayed(scanTimeoutTask, scanTimeout);
    }

    /**
     * Stops a running scan and reports what it found; does nothing when no scan runs.
     */
    public synchronized void stopScan() {
        if (!scanning) {
            return;
        }
        // The flag is cleared first, so advertisements already posted but not yet handled are
        // dropped in onFound.
        scanning = false;
        handler.removeCallbacks(scanTimeoutTask);
        // With Bluetooth off the system stop is skipped, but the results are still reported.
        if (isBluetoothEnabled()) {
            scanner.stopScan(leScanCallback);
        }
        // The copy is taken under the lock, so a later scan cannot change the list being
        // delivered.
        final List<ScanResult> results = new ArrayList<>(scanResults.values());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each callback gets onScanResult and then onScanStopped before the next callback
                // is called.
                for (BleScanCallback callback : scanCallbacks()) {
                    callback.onScanResult(results);
                    callback.onScanStopped();
                }
            }
        });
    }

    /**
     * Releases what scanning holds: stops a running scan and forgets its results and settings.
     * The connection is left alone.
     */
    public synchronized void release() {
        stopScan();
        scanResults.clear();
        // These match the field initializers, so the next scan starts with the defaults unless
        // setters are called again.
        scanTimeout = 10000;
        deviceName = null;
        scanMode = ScanSettings.SCAN_MODE_LOW_POWER;
    }

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final android.bluetooth.le.ScanResult result) {
            // Scan results arrive on a binder thread; onFound runs on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFound(result);
                }
            });
        }

        @Override
        public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
            for (android.bluetooth.le.ScanResult result : results) {
                // Batched results are handled exactly like single ones.
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag and the timeout are cleared under the lock. Results gathered so far
                    // are not reported, and onScanStopped is not called.
                    synchronized (BleManager.this) {
                        scanning = false;
                        handler.removeCallbacks(scanTimeoutTask);
                    }
                    for (BleScanCallback callback : scanCallbacks()) {
                        callback.onScanFailure(new ScanException("scan failed, error " + errorCode));
                    }
                }
            });
        }
    };

    private void onFound(android.bluetooth.le.ScanResult result) {
        BluetoothDevice device = result.getDevice();
        android.bluetooth.le.ScanRecord record = result.getScanRecord();
        // The advertised name is preferred; the device's cached name is the fallback.
        String name = record != null ? record.getDeviceName() : null;
        if (name == null) {
            name = device.getName();
        }
        // Missing record bytes become an empty array, so ScanRecord is never given null.
        ScanRecord scanRecord = new ScanRecord(record != null && record.getBytes() != null ? record.getBytes() : new byte[0]);
        synchronized (this) {
            // scanning is checked again because a result can be posted before stopScan and run
            // after it. The match ignores case: "Scale" matches "BodyFat-SCALE01". With a filter
            // set, nameless devices are dropped.
            if (!scanning || (deviceName != null && (name == null
                    || !name.toLowerCase().contains(deviceName.toLowerCase())))) {
                return;
            }
            // Keyed by address: a later advertisement replaces the earlier one, so onScanResult
            // lists each device once with its latest rssi and record.
            scanResults.put(device.getAddress(), new ScanResult(device, result.getRssi(), scanRecord));
        }
        // onLeScan is called outside the lock for every matching advertisement, so the same device
        // can appear many times.
        for (BleScanCallback callback : scanCallbacks()) {
            callback.onLeScan(device, result.getRssi(), scanRecord);
        }
    }

    private void postScanFailure(final ScanException exception) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BleScanCallback callback : scanCallbacks()) {
                    callback.onScanFailure(exception);
                }
            }
        });
    }

    // ---------------------------------------------------------------- connection

    /**
     * Opens a GATT connection (an older one is closed first). onStartConnect, then
     * onConnectSuccess and, after service discovery, onServicesDiscovered; or onConnectFailure.
     */
    public synchronized void connect(boolean autoConnect, BluetoothDevice device) {
        // The old connection is closed first. Its gatt is no longer current, so its late events
        // are dropped.
        closeConnection();
        // onStartConnect is posted before connectGatt. Events of the new connection are posted to
        // the same handler, so they come after it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BleConnectCallback callback : connectCallbacks()) {
                    callback.onStartConnect();
                }
            }
        });
        try {
            gatt = device.connectGatt(AppUtils.getContext(), autoConnect, gattCallback);
        } catch (SecurityException e) {
            gatt = null;
        }
        // Both a null result and a SecurityException end here, as a posted onConnectFailure.
        if (gatt == null) {
            postConnectFailure(new ConnectException("could not connect to " + device.getAddress()));
        }
    }

    /**
     * Takes the link down; onDisconnected follows.
     */
    public synchronized void disconnect() {
        if (gatt != null) {
            // gatt is kept, so the disconnect event still matches the current connection and
            // produces onDisconnected.
            gatt.disconnect();
        }
    }

    /**
     * Closes the connection at once and drops what is pending; no further callbacks come from it.
     */
    public synchronized void closeConnection() {
        if (gatt != null) {
            // Setting gatt to null makes postForCurrent and onConnectionState ignore any late
            // event from the closed connection.
            gatt.close();
            gatt = null;
        }
        connected = false;
        reset();
    }

    /**
     * Abandons a connection attempt that has not come up yet; a link that is up is left alone.
     */
    public synchronized void cancelConnect() {
        // Acts only before STATE_CONNECTED has been seen; a live link needs disconnect() instead.
        if (gatt != null && !connected) {
            gatt.disconnect();
            closeConnection();
        }
    }

    /**
     * Drops the GATT operations (writes, notification switches) not done yet.
     */
    public synchronized void reset() {
        operations.clear();
        // Clearing operating lets the next enqueue start at once.
        operating = false;
    }

    /**
     * Switches notifications of a characteristic on or off, writing its CCC descriptor (0x2902).
     * A failure goes to onNotifyFailure; the values then come to onCharacteristicChanged.
     */
    public synchronized void enableNotification(final boolean enable, final UUID serviceUuid, final UUID characteristicUuid) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // The lookup happens when the operation is dequeued, not when it is asked for.
                BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
                if (characteristic == null) {
                    notifyFailed("characteristic " + characteristicUuid + " not found");
                    return;
                }
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                // setCharacteristicNotification only switches local delivery; the descriptor write
                // below tells the peripheral.
                if (!gatt.setCharacteristicNotification(characteristic, enable) || descriptor == null) {
                    notifyFailed("notification of " + characteristicUuid + " cannot be set");
                    return;
                }
                descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                // A write that started completes in onDescriptorWrite, which advances the queue. A
                // write that could not start advances it through notifyFailed.
                if (!gatt.writeDescriptor(descriptor)) {
                    notifyFailed("descriptor of " + characteristicUuid + " not written");
                }
            }
        });
    }

    /**
     * Writes data to a characteristic; onWriteSuccess gets the characteristic holding the bytes
     * written, or onWriteFailure is called.
     */
    public synchronized void write(final byte[] data, final UUID serviceUuid, final UUID characteristicUuid) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
                if (characteristic == null) {
                    writeFailed("characteristic " + characteristicUuid + " not found");
                    return;
                }
                // The value is set on the characteristic itself. The queue keeps other writes from
                // changing it before onCharacteristicWrite has delivered it.
                characteristic.setValue(data);
                if (!gatt.writeCharacteristic(characteristic)) {
                    writeFailed("write to " + characteristicUuid + " not started");
                }
            }
        });
    }

    private BluetoothGattCharacteristic findCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattService service = gatt != null ? gatt.getService(serviceUuid) : null;
        return service != null ? service.getCharacteristic(characteristicUuid) : null;
    }

    /**
     * enqueue is called with the lock held. If the queue is idle, the operation runs at once on
     * the calling thread.
     */
    private void enqueue(Runnable operation) {
        operations.add(operation);
        if (!operating) {
            nextOperation();
        }
    }

    private void nextOperation() {
        Runnable operation = operations.poll();
        // An empty queue leaves operating false, so the next enqueue runs immediately.
        operating = operation != null;
        if (operation != null) {
            operation.run();
        }
    }

    private void writeFailed(String message) {
        final WriteException exception = new WriteException(message);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BleWriteCallback callback : writeCallbacks()) {
                    callback.onWriteFailure(exception);
                }
            }
        });
        // No GATT callback follows a write that failed to start, so the queue is advanced here or
        // it would stall.
        nextOperation();
    }

    private void notifyFailed(String message) {
        final NotifyException exception = new NotifyException(message);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BleNotifyCallback callback : notifyCallbacks()) {
                    callback.onNotifyFailure(exception);
                }
            }
        });
        nextOperation();
    }

    private void postConnectFailure(final ConnectException exception) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BleConnectCallback callback : connectCallbacks()) {
                    callback.onConnectFailure(exception);
                }
            }
        });
    }

    /**
     * GATT events come on a binder thread; each is handed to the main thread, where events of a
     * connection that was closed meanwhile are dropped.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onConnectionState(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            postForCurrent(g, new Runnable() {
                @Override
                public void run() {
                    for (BleConnectCallback callback : connectCallbacks()) {
                        // Discovery failure reaches each callback as onConnectFailure, not as a
                        // separate event.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            callback.onServicesDiscovered(g);
                        } else {
                            callback.onConnectFailure(new ConnectException("service discovery failed, gatt status " + status));
                        }
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The value is copied now: the next notification overwrites the shared characteristic.
            final BluetoothGattCharacteristic copy = new BluetoothGattCharacteristic(characteristic.getUuid(),
                    characteristic.getProperties(), characteristic.getPermissions());
            // A null value becomes an empty array, so listeners never receive a null value.
            copy.setValue(characteristic.getValue() != null ? characteristic.getValue().clone() : new byte[0]);
            postForCurrent(g, new Runnable() {
                @Override
                public void run() {
                    for (BleNotifyCallback callback : notifyCallbacks()) {
                        callback.onCharacteristicChanged(copy);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic, final int status) {
            postForCurrent(g, new Runnable() {
                @Override
                public void run() {
                    for (BleWriteCallback callback : writeCallbacks()) {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            callback.onWriteSuccess(characteristic);
                        } else {
                            callback.onWriteFailure(new WriteException("write to " + characteristic.getUuid()
                                    + " failed, gatt status " + status));
                        }
                    }
                    // The queue advances only after every callback has seen the characteristic, so
                    // its value is still the bytes written.
                    nextOperation();
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            postForCurrent(g, new Runnable() {
                @Override
                public void run() {
                    // A successful descriptor write is not reported; only failures reach the
                    // notify callbacks.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        for (BleNotifyCallback callback : notifyCallbacks()) {
                            callback.onNotifyFailure(new NotifyException("descriptor write failed, gatt status " + status));
                        }
                    }
                    // The queue advances whether the descriptor write succeeded or not.
                    nextOperation();
                }
            });
        }
    };

    /** Runs the event on the main thread, under the lock, unless its connection was closed meanwhile. */
    private void postForCurrent(final BluetoothGatt g, final Runnable event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (BleManager.this) {
                    // Events are compared by identity with the current gatt; events from a closed
                    // or replaced connection fall through.
                    if (g == gatt) {
                        event.run();
                    }
                }
            }
        });
    }

    private void onConnectionState(BluetoothGatt g, int status, int newState) {
        boolean wasConnected;
        synchronized (this) {
            if (g != gatt) {
                return;
            }
            wasConnected = connected;
            // Connected with a non-success status, and every other state (connecting,
            // disconnecting), is ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                connected = true;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                // A dropped link also drops the pending GATT operations.
                reset();
            } else {
                return;
            }
        }
        // Callbacks are called outside the lock.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            for (BleConnectCallback callback : connectCallbacks()) {
                callback.onConnectSuccess();
            }
            // Discovery starts right after onConnectSuccess; onServicesDiscovered reports its
            // result.
            if (!g.discoverServices()) {
                postConnectFailure(new ConnectException("service discovery could not start"));
            }
        } else if (wasConnected) {
            for (BleConnectCallback callback : connectCallbacks()) {
                callback.onDisconnected();
            }
        } else {
            postConnectFailure(new ConnectException("connection failed, gatt status " + status));
        }
    }

    /**
     * These return snapshots, so a callback may add or remove callbacks while the list is being
     * walked.
     */
    private synchronized List<BleScanCallback> scanCallbacks() {
        return new ArrayList<>(scanCallbacks.values());
    }

    private synchronized List<BleConnectCallback> connectCallbacks() {
        return new ArrayList<>(connectCallbacks.values());
    }

    private synchronized List<BleNotifyCallback> notifyCallbacks() {
        return new ArrayList<>(notifyCallbacks.values());
    }

    private synchronized List<BleWriteCallback> writeCallbacks() {
        return new ArrayList<>(writeCallbacks.values());
    }
}
