/*
 * Drives one scale connection through the shared BleManager singleton. The constructor registers
 * connect, notify and write callbacks, all keyed by TAG. Commands are written to one
 * characteristic, and the write-success callback chains follow-up packets by comparing the bytes
 * just written with remembered packets. Notifications are parsed into a keyed map and sent on to
 * the view. A heartbeat on its own HandlerThread reconnects about once a second while the device
 * is neither connected nor connecting. The connected, connecting and device fields are shared
 * between the Bluetooth callbacks and that thread; refresh removes the callbacks and stops the
 * thread, so the presenter cannot be used after it.
 */
package com.wellarix.bodyfatscale.module.ble.presenter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.wellarix.bodyfatscale.ble_library.BleConnectCallback;
import com.wellarix.bodyfatscale.ble_library.BleManager;
import com.wellarix.bodyfatscale.ble_library.BleNotifyCallback;
import com.wellarix.bodyfatscale.ble_library.BleWriteCallback;
import com.wellarix.bodyfatscale.ble_library.exception.ConnectException;
import com.wellarix.bodyfatscale.ble_library.exception.NotifyException;
import com.wellarix.bodyfatscale.ble_library.exception.WriteException;
import com.wellarix.bodyfatscale.constant.BleUuids;
import com.wellarix.bodyfatscale.entity.other.BodyFatData;
import com.wellarix.bodyfatscale.entity.other.User;
import com.wellarix.bodyfatscale.entity.other.WeightData;
import com.wellarix.bodyfatscale.module.ble.contract.BleDeviceContract;
import com.wellarix.bodyfatscale.module.ble.util.BleMessage;
import com.wellarix.bodyfatscale.service.BleService;
import com.wellarix.bodyfatscale.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Ble设备协议管理类
 */
public class BleDevicePresenter implements BleDeviceContract.BleDeviceController {
    /**
     * Type codes for showDeviceInfo, one for each of the notification keys BLE_VERSION, MCU_DATE,
     * MCU_TIME, USER_ID and ADC.
     */
    public static final int INFO_VERSION = 0;
    public static final int INFO_MCU_DATE = 1;
    public static final int INFO_MCU_TIME = 2;
    public static final int INFO_USER_ID = 3;
    public static final int INFO_ADC = 4;
    private static final String TAG = BleDevicePresenter.class.getSimpleName();
    /**
     * The only message the heartbeat handler uses; because start and stop both use this code,
     * removeMessages cancels a tick that is queued.
     */
    private static final int MSG_CHECK_CONNECTION = 0x110;
    private BleDeviceContract.BleDeviceView view;
    //手机连接成功
    private boolean connected = false;
    /**
     * The device last passed to connect; reconnect reuses it and does nothing while it is null.
     */
    private BluetoothDevice device;
    private HandlerThread checkThread;
    private Handler checkHandler;
    private BleManager bleManager;
    /**
     * userInfoPacket, userSyncPacket and statusPacket are kept so onWriteSuccess can tell from the
     * bytes which write has finished and send the packet that follows it.
     */
    private byte[] userInfoPacket;
    private byte[] userSyncPacket;
    private byte[] statusPacket;
    /**
     * Starts as an empty list so the size check in onWriteSuccess works before any user list has
     * been synced.
     */
    private List<byte[]> pendingPackets = new ArrayList<>();
    /**
     * Position in pendingPackets; syncUserList resets it, so each list starts at its first packet.
     */
    private int packetIndex = 0;
    /**
     * Set while a connection attempt is pending, so the heartbeat does not restart it.
     */
    private boolean connecting;
    /**
     * The heartbeat schedules its next tick only while this is true.
     */
    private boolean checkingEnabled;
    private int syncCount = 0;


    /**
     * The service is both the view and the receiver of this controller. The controller is handed
     * over before init, so the view holds it even before the callbacks are registered.
     */
    public BleDevicePresenter(BleService view) {
        this.view = view;
        this.view.onData(this);
        init();
    }

    /**
     * The handler is created last; startHeartbeat needs checkHandler, which exists once the
     * constructor has returned.
     */
    private void init() {
        bleManager = BleManager.getInstance();
        bleManager.reset();
        registerCallbacks();
        initHandler();
    }

    private void registerCallbacks() {

        bleManager.addConnectCallback(TAG, new BleConnectCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectSuccess() {
                Logger.info(TAG, "成功连接！");
                connecting = false;
                notifyDeviceState(1);
                connected = true;
                notifyConnection(true);
            }

            @Override
            public void onDisconnected() {
                Logger.info(TAG, "连接断开！");
                notifyDeviceState(3);
                //连接断开
                connected = false;
                notifyConnection(false);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt) {
                // Requests high connection priority only on API 21 and later, where the call
                // exists. It then enables notifications, waits 20 ms on the callback thread and
                // tells the view it is connected.
                notifyDeviceState(2);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);// 设置高优先级
                }
                bleManager.enableNotification(true, BleUuids.SERVICE_UUID, BleUuids.NOTIFY_UUID);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                view.onConnected();
            }

            @Override
            public void onConnectFailure(ConnectException connectException) {
                Logger.error(TAG, "连接异常：" + connectException.toString());
                connecting = false;
                notifyDeviceState(3);
                connected = false;
                notifyConnection(false);
                onConnectError();
            }
        });

        //注册Notification通知回调
        bleManager.addNotifyCallback(TAG, new BleNotifyCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
                Logger.error(TAG, Arrays.toString(characteristic.getValue()));
                handleNotification(characteristic.getValue());
            }

            @Override
            public void onNotifyFailure(NotifyException notifyException) {
                // Reports state 3 but leaves connected unchanged, so the heartbeat does not treat
                // this as a lost connection.
                Logger.error(TAG, "notification通知错误：" + notifyException.toString());
                notifyDeviceState(3);
            }
        });

        //注册写数据回调
        bleManager.addWriteCallback(TAG, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(BluetoothGattCharacteristic characteristic) {
                byte[] data = characteristic.getValue();
                Logger.info(TAG, "写数据到特征：" + Arrays.toString(data));
                Logger.info(TAG, "用户列表长度" + pendingPackets.size());
                if (pendingPackets.size() != 0) {
                    System.out.println("index = "+packetIndex);
                    if (packetIndex < pendingPackets.size() - 1) {
                        if (Arrays.equals(data, pendingPackets.get(packetIndex))) {
                            writeData(pendingPackets.get(++packetIndex));
                        }
                    } else {
                        if (Arrays.equals(data, pendingPackets.get(packetIndex))) {
                            sendCommand((byte) 0x02, (byte) 0x00);
                        }
                    }
                }
                // Until syncUser has run, userInfoPacket is null and this comparison never
                // matches.
                if (Arrays.equals(data, userInfoPacket)) {
                    sendUserSync();
                }
                if (Arrays.equals(data, statusPacket)) {
                    sendCommand((byte) 0xfc, (byte) 0x00);
                }
            }

            @Override
            public void onWriteFailure(WriteException writeException) {
                // Clearing connected lets the next heartbeat tick reconnect, unless a connection
                // attempt is still pending.
                notifyDeviceState(3);
                Logger.error(TAG, "写错误：" + writeException.toString());
                connected = false;
            }
        });
    }

    private void notifyDeviceState(int state) {
        view.onDeviceStateChanged(state, device);
    }

    @Override
    public void refresh() {
        // Removes the callbacks and disconnects, then quits the handler thread. Once its looper
        // has quit, the heartbeat can no longer be started.
        if (bleManager != null) {
            bleManager.removeCallbacks(TAG);
            bleManager.disconnect();
        }
        connected = false;
        quitThread();
    }

    @Override
    public void connect(BluetoothDevice device) {
        // Ignored while connected. Otherwise the device is remembered and marked as connecting,
        // and the previous connection is closed before the new attempt.
        if (!connected) {
            this.device = device;
            connecting = true;
            bleManager.reset();
            bleManager.closeConnection();
            bleManager.connect(false, this.device);
        }
    }

    @Override
    public void connectByAddress(String address) {
        // getRemoteDevice throws IllegalArgumentException for an address that is not a valid
        // Bluetooth address.
        connect(bleManager.getBluetoothAdapter().getRemoteDevice(address));
    }

    /**
     * 发送命令
     *
     * @param type  类型
     * @param param 参数
     */
    public void sendCommand(byte type, byte param) {
        // Commands that carry no user data are built with a null user.
        byte[] data = BleMessage.buildCommand(type, null, param);
        writeData(data);
    }

    @Override
    public void writeData(byte[] data) {
        // Every write goes to the write characteristic of the scale service, and its completion
        // returns through onWriteSuccess.
        bleManager.write(data, BleUuids.SERVICE_UUID, BleUuids.WRITE_UUID);
    }

    /**
     * 关机
     */
    @Override
    public void powerOff() {
        byte[] data = BleMessage.buildCommand((byte) 0xff, null, (byte) 0x00);
        writeData(data);
    }

    @Override
    public void syncUser(User user) {
        // A null user is ignored. Only the info packet is written here; the sync packet follows
        // once the write-success callback sees the info packet. Calling this again before that
        // happens replaces both packets.
        if (user != null) {
            Logger.error(TAG, user.toString());
            userInfoPacket = BleMessage.buildCommand((byte) 0xfa, user, (byte) 0x00);
            userSyncPacket = BleMessage.buildCommand((byte) 0xfb, user, (byte) 0x00);
            sendUserInfoPacket();
        }
    }

    private void sendUserInfoPacket() {
        writeData(userInfoPacket);
    }

    private void sendUserSync() {
        syncCount++;
        Logger.error(TAG, "syncUserInfo" + syncCount);
        writeData(userSyncPacket);
    }

    /**
     * 同步用户列表，可能分多次发送
     *
     * @param users 用户列表
     */
    @Override
    public void syncUserList(List<User> users) {
        // Replaces any earlier list and restarts at its first packet; an empty list sends nothing.
        pendingPackets = BleMessage.buildUserListPackets(users);
        packetIndex = 0;
        if (pendingPackets.size() != 0) {
            writeData(pendingPackets.get(packetIndex));
        }
    }

    @Override
    public void setMode(byte mode) {
        sendCommand((byte) 0x06, mode);
    }

    @Override
    public void requestStatus() {
        byte[] data = BleMessage.buildCommand((byte) 0xfd, null, (byte) 0x00);
        // Remembered so its write-success callback can send the follow-up command.
        statusPacket = data;
        writeData(data);
    }

    @Override
    public void cancelMeasure() {
        sendCommand((byte) 0xf7, (byte) 0x00);
    }

    @Override
    public void sendUserData(User user) {
        if (user != null) {
            // Written as a single packet with no follow-up chain.
            byte[] data = BleMessage.buildUserPacket(user);
            writeData(data);
        }
    }

    @Override
    public void disconnect() {
        bleManager.disconnect();
    }

    @Override
    public void stopReconnect() {
        if (bleManager != null) {
            // The connecting flag is left as it is; while it is true, the heartbeat will not call
            // reconnect.
            connected = false;
            bleManager.cancelConnect();
        }
    }

    @Override
    public void startHeartbeat() {
        // The first tick runs at once, and each tick schedules the next one 1000 ms later.
        startCheckTimer();
    }

    @Override
    public void stopHeartbeat() {
        stopCheckTimer();
    }

    private void onConnectError() {
    }

    /**
     * 处理notification通知
     *
     * @param data
     */
    private void handleNotification(byte[] data) {
        // Each entry of the parsed map is sent to the view by its key, in the map's iteration
        // order; unknown keys are only logged.
        Map<String, Object> map = BleMessage.parse(data);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Logger.error(TAG, "key:==" + entry.getKey() + "=============" + entry.getValue().toString());
            if (entry.getKey().equals("WEIGHT_DATA")) {
                view.showWeightData((WeightData) entry.getValue());
            } else if (entry.getKey().equals("SETTINGS_STATUS")) {
                view.showSettings((BleMessage.BleCommandResult) entry.getValue());
            } else if (entry.getKey().equals("BLE_VERSION")) {
                view.showDeviceInfo(INFO_VERSION, String.valueOf(entry.getValue()));
            } else if (entry.getKey().equals("USER_ID")) {
                view.showDeviceInfo(INFO_USER_ID, String.valueOf(entry.getValue()));
            } else if (entry.getKey().equals("MCU_DATE")) {
                view.showDeviceInfo(INFO_MCU_DATE, String.valueOf(entry.getValue()));
            } else if (entry.getKey().equals("MCU_TIME")) {
                view.showDeviceInfo(INFO_MCU_TIME, String.valueOf(entry.getValue()));
            } else if (entry.getKey().equals("ADC")) {
                view.showDeviceInfo(INFO_ADC, String.valueOf(entry.getValue()));
                //历史数据
            } else if (entry.getKey().equals("HISTORY_DATA")) {
                view.onBodyFatData(true, (BodyFatData) entry.getValue());
                //新测量数据
            } else if (entry.getKey().equals("BODY_FAT_DATA")) {
                view.onBodyFatData(false, (BodyFatData) entry.getValue());
            }
        }
    }

    /**
     * 连接状态改变
     *
     * @param state 是否已连接
     */
    private void notifyConnection(final boolean state) {
        view.onConnectionChanged(state);
    }

    /**
     * 重连
     */
    private void reconnect() {
        // Disconnects first so that connect, which only acts when connected is false, starts a
        // fresh attempt.
        if (device != null) {
            Logger.error("tag", "setResetConnect====" + device.getAddress());
            bleManager.disconnect();
            connect(device);
        }
    }

    private void markDisconnected() {
        if (!connected) {
            notifyDeviceState(3);
        }
    }

    private void initHandler() {
        checkThread = new HandlerThread("check-message-coming");
        checkThread.start();
        // handleMessage runs on the check thread, not the main thread. Clearing checkingEnabled
        // ends the loop even if a tick is already running.
        checkHandler = new Handler(checkThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                checkConnectionState();
                if (checkingEnabled) {
                    checkHandler.sendEmptyMessageDelayed(MSG_CHECK_CONNECTION, 1000);
                }
            }
        };
    }

    private void checkConnectionState() {
        // Connected only logs. Not connected and not connecting triggers a reconnect. Connecting
        // waits for the attempt to finish.
        if (connected) {
            Logger.error("tag", "checkForUpdate===成功");
        } else if (!connecting) {
            Logger.error("tag", "checkForUpdate===重连");
            reconnect();
        }
    }

    private void startCheckTimer() {
        checkingEnabled = true;
        checkHandler.sendEmptyMessage(MSG_CHECK_CONNECTION);
    }

    private void stopCheckTimer() {
        checkingEnabled = false;
        // Drops the tick that is queued; a tick already running sees checkingEnabled false and
        // does not schedule another.
        checkHandler.removeMessages(MSG_CHECK_CONNECTION);

    }

    private void quitThread() {
        // Quitting discards any messages still queued.
        checkThread.quit();
    }


}
