package com.wellarix.bodyfatscale.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.bluetooth.le.*;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.wellarix.bodyfatscale.entity.other.BodyFatData;
import com.wellarix.bodyfatscale.module.ble.util.BleMessage;
import com.wellarix.bodyfatscale.service.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.time.Duration;
import java.util.*;

/**
 * Plays the scale (a device, not rebuilt) through Robolectric's Bluetooth shadows: advertises
 * "Wellarix Scale" with AC 02, accepts GATT with service ffb0 (write ffb1, notify ffb2 + 2902),
 * records each write (the shadow confirms it with the bytes written, as BleDevicePresenter
 * compares) and notifies BleMessage frames built from a test's values. It also plays the system
 * for BleService (Robolectric binds and starts none): created at once, its binder handed to
 * bindService, and idle() passes it the intents startService sent.
 */
public class FakeScale {

    public static final String ADDRESS = "C8:FD:19:5A:00:01";

    public final BluetoothDevice device;
    public final BleService service;
    /** Every frame the app wrote to the scale, in order. */
    public final List<byte[]> writes = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;

    public FakeScale() {
        this(true);
    }

    /**
     * Switches the phone's Bluetooth on, grants the Bluetooth and location permissions and makes
     * the scale accept connections; with advertising (or after advertise()) each scan finds it.
     */
    public FakeScale(boolean advertising) {
        service = Robolectric.buildService(BleService.class).create().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.setComponentNameAndServiceForBindService(new ComponentName(service, BleService.class), service.onBind(null));
        app.grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        if (advertising) {
            advertise();
        }
    }

    public void advertise() {
        advertise(device, "Wellarix Scale", -55, new byte[]{(byte) 0xAC, 0x02, 0x01, 0x02});
    }

    /** Any device advertising a name and manufacturer data: running scans hear it now, later ones too. */
    public static void advertise(BluetoothDevice device, String name, int rssi, byte[] manufacturerData) {
        shadowOf(device).setName(name);
        byte[] record = concat(new byte[]{(byte) (name.length() + 1), 0x09}, name.getBytes(),
                new byte[]{(byte) (manufacturerData.length + 1), (byte) 0xFF}, manufacturerData);
        ScanResult result = new ScanResult(device, ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, record)), rssi, 0);
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(uuid("ffb0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(uuid("ffb1"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                writes.add(value.clone());
                return super.setValue(value);
            }
        };
        notify = new BluetoothGattCharacteristic(uuid("ffb2"), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(notify);
        gatt = newGatt;
        shadowOf(newGatt).notifyConnection(ADDRESS);
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Drops the link, as a scale that switched itself off. */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
        idle();
    }

    /** The writes as hex strings without spaces, e.g. "A5FF0400". */
    public List<String> writtenHex() {
        List<String> hex = new ArrayList<>();
        writes.forEach(w -> hex.add(String.format("%0" + 2 * w.length + "X", new BigInteger(1, w))));
        return hex;
    }

    public void sendWeight(double kg, boolean stable) {
        sendFrame(0x10, concat(tenths(kg), new byte[]{(byte) (stable ? 1 : 0)}));
    }

    public void sendStatus(BleMessage.BleCommandResult result) {
        sendFrame(0x11, new byte[]{(byte) result.ordinal()});
    }

    public void sendAdc(int adc) {
        sendFrame(0x16, two(adc));
    }

    /** A new (0x17) or stored (0x18) measurement; sent as two notifications. */
    public void sendBodyFat(boolean history, BodyFatData d) {
        sendFrame(history ? 0x18 : 0x17, concat(tenths(d.getWeight()), two(d.getAdc()), tenths(d.getBmi()),
                tenths(d.getBfr()), tenths(d.getSfr()), new byte[]{(byte) d.getUvi()}, tenths(d.getRom()),
                tenths(d.getBm()), tenths(d.getVwc()), new byte[]{(byte) d.getBodyAge()}, two((int) d.getBmr()),
                tenths(d.getPp()), new byte[]{(byte) d.getNumber()}));
    }

    /** A5 type length payload; a frame over 20 bytes goes as its first 20 bytes, then A6 and the rest. */
    public void sendFrame(int type, byte[] payload) {
        byte[] frame = concat(new byte[]{(byte) 0xA5, (byte) type, (byte) (3 + payload.length)}, payload);
        if (frame.length <= 20) {
            send(frame);
        } else {
            send(Arrays.copyOf(frame, 20), concat(new byte[]{(byte) 0xA6}, Arrays.copyOfRange(frame, 20, frame.length)));
        }
    }

    /** Notifies the given packets one by one and lets the main looper deliver them. */
    public void send(byte[]... packets) {
        for (byte[] packet : packets) {
            notify.setValue(packet);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        }
        idle();
    }

    /** Runs the main looper and hands each intent sent by startService to BleService. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (BleService.class.getName().equals(started.getComponent().getClassName())) {
                service.onStartCommand(started, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets ms pass on the main looper (e.g. Home's 5 s scan), then idle(). */
    public void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    private static byte[] tenths(double value) {
        return two((int) Math.round(value * 10));
    }

    private static byte[] two(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    private static byte[] concat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            all = Arrays.copyOf(all, all.length + part.length);
            System.arraycopy(part, 0, all, all.length - part.length, part.length);
        }
        return all;
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }
}
