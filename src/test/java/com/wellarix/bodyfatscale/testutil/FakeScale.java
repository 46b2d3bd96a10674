package com.wellarix.bodyfatscale.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.wellarix.bodyfatscale.entity.other.BodyFatData;
import com.wellarix.bodyfatscale.module.ble.util.BleMessage;
import com.wellarix.bodyfatscale.service.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Plays the scale (a device, not rebuilt) through Robolectric's Bluetooth shadows. It advertises
 * a "Wellarix Scale" name with AC 02 in its scan record, accepts the GATT connection with service
 * ffb0 (write ffb1, notify ffb2 with its 2902 descriptor), records every write (the shadow confirms
 * each one with the characteristic holding the bytes written, as BleDevicePresenter compares) and
 * notifies frames in BleMessage's format built from the values a test gives it.
 * It also plays the system's part for BleService, which Robolectric neither binds nor starts: the
 * service is created at once, bindService hands out its binder and idle() passes it the intents
 * that startService sent.
 */
public class FakeScale {

    public static final String ADDRESS = "C8:FD:19:5A:00:01";
    private static final UUID SERVICE = uuid("ffb0");
    private static final UUID WRITE = uuid("ffb1");
    private static final UUID NOTIFY = uuid("ffb2");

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
        advertise(device, "Wellarix Scale", (byte) 0xAC, 0x02, 0x01, 0x02);
    }

    /** Any device advertising a name and manufacturer data; scans started from now on find it. */
    public static void advertise(BluetoothDevice device, String name, byte... manufacturerData) {
        shadowOf(device).setName(name);
        byte[] record = concat(concat(new byte[]{(byte) (name.length() + 1), 0x09}, name.getBytes()),
                concat(new byte[]{(byte) (manufacturerData.length + 1), (byte) 0xFF}, manufacturerData));
        ScanRecord parsed = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, record));
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(device, parsed, -55, 0));
    }

    private void accept(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                writes.add(value.clone());
                return super.setValue(value);
            }
        };
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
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
        for (byte[] w : writes) {
            StringBuilder s = new StringBuilder();
            for (byte b : w) {
                s.append(String.format("%02X", b));
            }
            hex.add(s.toString());
        }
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
        byte[] p = concat(concat(concat(tenths(d.getWeight()), two(d.getAdc())), concat(tenths(d.getBmi()), tenths(d.getBfr()))),
                concat(tenths(d.getSfr()), new byte[]{(byte) d.getUvi()}));
        p = concat(p, concat(concat(tenths(d.getRom()), tenths(d.getBm())), concat(tenths(d.getVwc()), new byte[]{(byte) d.getBodyAge()})));
        p = concat(p, concat(concat(two((int) d.getBmr()), tenths(d.getPp())), new byte[]{(byte) d.getNumber()}));
        sendFrame(history ? 0x18 : 0x17, p);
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

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }
}
