/*
 * Runs HomeActivity, ScanActivity and BleService against FakeScale, which advertises, takes
 * connections, records each write as hex and sends weights. Its idleFor advances time so that
 * scans, connects and heartbeats run. The tests check which advertiser is chosen, the user packets
 * written after connecting, reconnection after a drop, rescanning after the device list, the
 * location-permission prompt, the device list itself and the live weight. Each test first saves
 * one user born 1990-01-01, whose values the expected USER bytes follow.
 */
package com.wellarix.bodyfatscale.module.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.entity.other.User;
import com.wellarix.bodyfatscale.entity.other.UserEntity;
import com.wellarix.bodyfatscale.module.ble.view.ScanActivity;
import com.wellarix.bodyfatscale.module.home.HomeActivity;
import com.wellarix.bodyfatscale.service.BleService;
import com.wellarix.bodyfatscale.storage.PreferenceHelper;
import com.wellarix.bodyfatscale.storage.UserInfoStore;
import com.wellarix.bodyfatscale.testutil.FakeScale;
import com.wellarix.bodyfatscale.testutil.ServerRule;
import com.wellarix.bodyfatscale.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Scale search, connection, user sync, device list and live weight, against the scale stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScaleConnectTest {

    /**
     * Connection-state labels from resources; the tests expect index 3 on the home icon once a
     * scale is connected.
     */
    private static final String[] STATES = AppUtils.getStringArray(R.array.connection_state);
    /** The user record the scale gets: id 1, male, age, 175 cm, 70.0 kg, adc 484. */
    private static final String USER = String.format("0101%02XAF02BC01E4", AppUtils.calculateAge("1990-01-01"));
    /**
     * Created fresh for each test in setUp.
     */
    private FakeScale scale;
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    @Before
    public void setUp() {
        scale = new FakeScale(false);
        // The stored profile matches the bytes in USER: 175 cm is AF, and 70.0 kg is 02 BC in
        // tenths.
        UserInfoStore.saveUserInfo(new UserEntity("u1", "小王", "1990-01-01", 1, 175, 70.0, ""));
    }

    /** Home registers receivers and scan callbacks with app-wide singletons: let them go. */
    @After
    public void closeHome() {
        if (homeController != null) {
            homeController.destroy();
        }
    }

    private void startHome() {
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
    }

    /**
     * Five seconds of idle time after the advert covers the scan and connection in these tests.
     */
    private void startHomeAndConnect() {
        startHome();
        scale.advertise();
        scale.idleFor(5000);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private ActivityController<ScanActivity> openDeviceList() {
        // Under Robolectric the tap only records the intent, so the test pauses home itself and
        // builds ScanActivity from that intent.
        home.findViewById(R.id.tv_ble_icon).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        homeController.pause();
        return Robolectric.buildActivity(ScanActivity.class, intent).setup();
    }

    @Test
    public void homeFindsTheNearestScaleConnectsAndSyncsTheUser() {
        startHome();
        // A second scale at -80 dBm also advertises, yet the saved address afterwards is
        // FakeScale's.
        FakeScale.advertise(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C8:FD:19:5A:00:03"), "Wellarix Far",
                -80, new byte[]{(byte) 0xAC, 0x02});
        scale.advertise();
        scale.idleFor(5000);
        assertTrue(scale.isConnected());
        assertEquals(STATES[3], text(R.id.tv_ble_icon));
        assertEquals(FakeScale.ADDRESS, PreferenceHelper.getDefault(home, "save_device_address_key", ""));
        List<String> writes = scale.writtenHex();
        // After connecting, the user list goes out as one packet: index 00 of a list of 01.
        assertTrue(writes.contains("A5010D0001" + USER));
        // The FA command is written before FB, and each carries the same user record.
        assertTrue(writes.indexOf("A5FA0C00" + USER) < writes.indexOf("A5FB0C00" + USER));
    }

    @Test
    public void eachUserListIsSentFromItsFirstPacket() {
        startHomeAndConnect();
        List<User> two = Arrays.asList(new User(1, 1, 30, 175, 70, 484), new User(2, 2, 28, 160, 50, 484));
        scale.service.setUsers(two);
        // Both rounds send the two-user list; clearing the writes in between leaves only the
        // second round to check.
        scale.idleFor(1000);
        scale.writes.clear();
        scale.service.setUsers(two);
        scale.idleFor(1000);
        List<String> lists = new ArrayList<>();
        for (String write : scale.writtenHex()) {
            // The substring keeps the header, packet index and list size, so the expected 00 02
            // and 01 02 show that the second round restarts at its first packet.
            if (write.startsWith("A5010D")) {
                lists.add(write.substring(0, 10));
            }
        }
        assertEquals(Arrays.asList("A5010D0002", "A5010D0102"), lists);
    }

    @Test
    public void theServiceConnectsAScaleBeforeAnyScreenListens() {
        // No activity is started here, so the service alone must reach a connected state.
        BleService.launch(RuntimeEnvironment.getApplication(), scale.device);
        scale.idleFor(1000);
        assertTrue(scale.isConnected());
    }

    @Test
    public void theHeartbeatGivesASlowScaleTimeToAnswer() {
        List<BluetoothGatt> attempts = new ArrayList<>();
        // The interceptor records each GATT connection attempt on the scale's device.
        shadowOf(scale.device).setGattConnectionInterceptor(attempts::add);
        startHomeAndConnect();
        // Five more seconds after connecting still show one attempt, so the heartbeat opens no
        // second connection in that time.
        scale.idleFor(5000);
        assertEquals(1, attempts.size());
    }

    @Test
    public void theHeartbeatReconnectsALostScale() throws Exception {
        startHomeAndConnect();
        scale.idleFor(3000);
        scale.writes.clear();
        scale.disconnect();
        // Each poll advances 500 ms so the heartbeat can run; the wait ends only when both the
        // scale and the home icon report connected.
        ServerRule.waitFor(() -> {
            scale.idleFor(500);
            return scale.isConnected() && STATES[3].equals(text(R.id.tv_ble_icon));
        });
        // A second GATT object on the device shows that a new connection was made.
        assertEquals(2, shadowOf(scale.device).getBluetoothGatts().size());
        // The user record is written again after reconnecting.
        assertTrue(scale.writtenHex().contains("A5FA0C00" + USER));
    }

    @Test
    public void homeScansAgainUntilAScaleTurnsUpAlsoAfterTheDeviceListWasLeft() {
        startHome();
        // Nothing advertises during these five seconds, so the first scan finds no scale.
        scale.idleFor(5000);
        assertFalse(scale.isConnected());
        ActivityController<ScanActivity> list = openDeviceList();
        list.get().onBackPressed();
        list.pause().stop().destroy();
        // The controller is resumed by hand because Robolectric does not move back to home on its
        // own.
        homeController.resume();
        scale.advertise();
        // The scale appears only now, so connecting shows that home kept scanning after coming
        // back.
        scale.idleFor(10000);
        assertTrue(scale.isConnected());
    }

    @Test
    public void withoutLocationPermissionHomeExplainsBeforeAsking() {
        // With both location permissions denied the scale stays unconnected, and home shows the
        // hint dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        startHome();
        scale.advertise();
        scale.idleFor(5000);
        assertFalse(scale.isConnected());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.string_ble_hint_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the started activity is read.
        scale.idle();
        // Confirming the dialog starts an activity whose KEY_INPUT_PERMISSIONS extra includes fine
        // location.
        String[] asked = shadowOf(home).getNextStartedActivity().getStringArrayExtra("KEY_INPUT_PERMISSIONS");
        assertTrue(Arrays.asList(asked).contains("android.permission.ACCESS_FINE_LOCATION"));
    }

    @Test
    public void deviceListShowsScalesMarksTheCurrentOneAndAPickConnectsHome() {
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C8:FD:19:5A:00:02");
        FakeScale.advertise(other, "Wellarix Two", -70, new byte[]{(byte) 0xAC, 0x02});
        // This device has the strongest signal but advertises AB 01 instead of AC 02, and the list
        // leaves it out.
        FakeScale.advertise(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C8:FD:19:5A:00:03"),
                "Wellarix Other", -40, new byte[]{(byte) 0xAB, 0x01});
        startHomeAndConnect();
        ActivityController<ScanActivity> list = openDeviceList();
        scale.idle();
        RecyclerView rows = list.get().findViewById(R.id.recycler_view);
        // There are two rows: FakeScale first, with its state marker visible as the current scale,
        // then the other AC 02 device with the marker hidden.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(FakeScale.ADDRESS, ((TextView) rows.getChildAt(0).findViewById(R.id.tv_address)).getText().toString());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.tv_state).getVisibility());
        assertEquals(other.getAddress(), ((TextView) rows.getChildAt(1).findViewById(R.id.tv_address)).getText().toString());
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.tv_state).getVisibility());
        // Picking the second row starts an intent back to home, which the test delivers through
        // newIntent.
        rows.getChildAt(1).performClick();
        homeController.newIntent(shadowOf(list.get()).getNextStartedActivity()).resume();
        list.pause().stop().destroy();
        scale.idle();
        // The chosen device becomes the saved address and gets one connection, and FakeScale is
        // disconnected.
        assertEquals(other.getAddress(), PreferenceHelper.getDefault(home, "save_device_address_key", ""));
        assertEquals(1, shadowOf(other).getBluetoothGatts().size());
        assertFalse(scale.isConnected());
    }

    @Test
    public void homeShowsTheLiveWeight() {
        startHomeAndConnect();
        // One weight frame switches home's view switcher to its second child and shows the value
        // with the kg unit.
        scale.sendWeight(62.5, false);
        assertEquals(1, ((ViewSwitcher) home.findViewById(R.id.view_switcher)).getDisplayedChild());
        assertEquals("62.5" + home.getString(R.string.string_unit_kg), text(R.id.tv_zoom_weight));
    }
}
