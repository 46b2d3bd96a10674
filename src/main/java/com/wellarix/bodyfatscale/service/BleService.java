/*
 * Keeps the Bluetooth LE link to the scale in an Android service: `launch` starts it with a device
 * extra to connect, clients bind through `LocalBinder` to call its command methods, and scale
 * callbacks are passed on to one registered `BleEventListener`. `onCreate` builds a
 * `BleDevicePresenter` with this service as its view. The controller behind every command comes
 * back only through `onData`, so no command may run before that call. The `connected` flag tracks
 * the last `onConnectionChanged` value.
 */
package com.wellarix.bodyfatscale.service;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.RequiresPermission;

import com.wellarix.bodyfatscale.entity.other.BodyFatData;
import com.wellarix.bodyfatscale.entity.other.User;
import com.wellarix.bodyfatscale.entity.other.WeightData;
import com.wellarix.bodyfatscale.module.ble.contract.BleDeviceContract;
import com.wellarix.bodyfatscale.module.ble.contract.BleEventListener;
import com.wellarix.bodyfatscale.module.ble.presenter.BleDevicePresenter;
import com.wellarix.bodyfatscale.module.ble.util.BleMessage;
import com.wellarix.bodyfatscale.util.Logger;

import java.util.List;

public class BleService extends Service implements BleDeviceContract.BleDeviceView {

    /**
     * Every bound client gets this same binder, and `getService` returns this same service
     * instance.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Set only in `onData`. All command methods, `onStartCommand` and `onDestroy` use it without a
     * null check.
     */
    private BleDeviceContract.BleDeviceController protocol;
    /**
     * Only one listener is held: a later `setListener` replaces the earlier one, and while it is
     * null every device event is dropped.
     */
    private BleEventListener listener;
    /**
     * False until the first `onConnectionChanged` callback.
     */
    private boolean connected;
    private BluetoothDevice device;

    private static final String TAG = BleService.class.getSimpleName();
    private static final String DEVICE_KEY = "ble_device_key";

    /**
     * Each call delivers the device to `onStartCommand`, so launching again with another device
     * cancels any reconnect and connects to the new one.
     */
    public static void launch(Context context, BluetoothDevice device) {
        Intent intent = new Intent(context, BleService.class);
        intent.putExtra(DEVICE_KEY, device);
        context.startService(intent);
    }

    /**
     * `BIND_AUTO_CREATE` creates the service if it is not running, so `onCreate` runs before
     * `onBind`.
     */
    public static void bind(Context context, ServiceConnection conn) {
        Intent intent = new Intent(context, BleService.class);
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * A service that is both started and bound is only destroyed after it is stopped and every
     * client has unbound.
     */
    public static void stop(Context context) {
        Intent intent = new Intent(context, BleService.class);
        context.stopService(intent);
    }

    public static void unbind(Context context, ServiceConnection conn) {
        context.unbindService(conn);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The presenter reference is not kept here; its controller reaches this class through
        // `onData`.
        new BleDevicePresenter(this);
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Overwritten on every start; a start whose intent lacks the extra leaves it null and
            // skips connecting.
            device = intent.getParcelableExtra(DEVICE_KEY);
            if (device != null) {
                Logger.error(TAG, "开始连接======onStartCommand==========");
                // 开始连接
                protocol.stopReconnect();
                protocol.connect(device);
            }
        }
        // The default return is a sticky mode, so after the process is killed the system may
        // restart the service with a null intent, which the check above allows for.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        protocol.refresh();
    }

    public void setListener(BleEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onData(BleDeviceContract.BleDeviceController protocol) {
        this.protocol = protocol;
    }

    public void sendData(byte[] bytes) {
        protocol.writeData(bytes);
    }

    public void powerOff() {
        protocol.powerOff();
    }
    //用户信息发送
    public void syncUser(User user) {
        protocol.syncUser(user);
    }
    //同步用户列表
    public void setUsers(List<User> userList) {
        protocol.syncUserList(userList);
    }

    //设置模式
    public void setMode(byte mode) {
        protocol.setMode(mode);
    }

    public void requestStatus() {
        protocol.requestStatus();
    }

    public void cancelMeasure() {
        protocol.cancelMeasure();
    }

    public void sendUserData(User user) {
        protocol.sendUserData(user);
    }

    public void startHeartbeat() {
        protocol.startHeartbeat();
    }

    public void stopHeartbeat() {
        protocol.stopHeartbeat();
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        protocol.disconnect();
    }

    @Override
    public void onDeviceReady() {

    }

    @Override
    public void onConnectionChanged(boolean connected) {
        this.connected = connected;
    }

    @Override
    public void showWeightData(WeightData weightData) {
        if (listener != null) {
            listener.onWeightData(weightData);
        }
    }

    @Override
    public void showSettings(BleMessage.BleCommandResult settings) {
        if (listener != null) {
            listener.onSettingsStatus(settings);
        }
    }

    @Override
    public void showDeviceInfo(int type, String message) {
        if (listener != null) {
            listener.showDeviceInfo(type, message);
        }
    }

    @Override
    public void onBodyFatData(boolean isHistory, BodyFatData data) {
        if (listener != null) {
            listener.onBodyFatData(isHistory, data);
        }
    }

    @Override
    public void onDeviceStateChanged(int state, BluetoothDevice device) {
        if (listener != null) {
            listener.onDeviceStateChanged(state, device);
        }
    }

    @Override
    public void onConnected() {
        if (listener != null) {
            listener.onDeviceReady();
        }
    }

    /**
     * Lets a bound client in the same process reach the service object directly.
     */
    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }
}
