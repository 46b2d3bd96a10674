/*
 * Calls each method of BackFromRNModule, exposed to JS as MMViewController, the way JS would call
 * it. RnHost.Js records what is resolved, rejected or called back. Checks cover the stores, the
 * activities started and the local broadcasts aimed at Home. Most tests first open a page from
 * RNManagerActivity, and a fake server handles the avatar upload. The tests cover user read and
 * write rules, stored values and page extras, navigation and logout, header image picking with its
 * failure paths, and loading, keyboard, version and constants.
 */
package com.wellarix.bodyfatscale.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.InputMethodManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.entity.other.UserEntity;
import com.wellarix.bodyfatscale.module.account.view.AccountActivity;
import com.wellarix.bodyfatscale.module.ble.view.ScanActivity;
import com.wellarix.bodyfatscale.module.home.AccountInfoActivity;
import com.wellarix.bodyfatscale.module.home.HomeActivity;
import com.wellarix.bodyfatscale.module.rn.RNManagerActivity;
import com.wellarix.bodyfatscale.storage.BodyFatStore;
import com.wellarix.bodyfatscale.storage.PreferenceHelper;
import com.wellarix.bodyfatscale.storage.UserInfoStore;
import com.wellarix.bodyfatscale.testutil.ServerRule;
import com.wellarix.bodyfatscale.view.dialog.LoadingDialog;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Each @ReactMethod of MMViewController, called as JS calls it, against the app's state. */
@RunWith(RobolectricTestRunner.class)
public class BackFromRNModuleTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Collects the Home-bound local broadcasts in arrival order; tests read the last one or check
     * that none came.
     */
    private final List<Intent> toHome = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            toHome.add(intent);
        }
    };
    private Activity launcher;

    @Before
    public void setUp() {
        RnHost.reset();
        IntentFilter filter = new IntentFilter(HomeActivity.ACTION_ADD_USER);
        filter.addAction(HomeActivity.ACTION_UPDATE_USER_INFO);
        filter.addAction(HomeActivity.ACTION_PWD_RESET_CLOSE_SERVICE);
        // Only the add-user, update-user and close-service actions are captured.
        LocalBroadcastManager.getInstance(RnHost.app()).registerReceiver(receiver, filter);
        launcher = RnHost.launcher();
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(RnHost.app()).unregisterReceiver(receiver);
        RnHost.reset();
    }

    private RNManagerActivity page() throws Exception {
        RNManagerActivity.launch(launcher, 1);
        return RnHost.openStarted();
    }

    /**
     * Every field is a string, as JS sends it; getUserInfo later returns sex "0" and height "165"
     * as numbers.
     */
    private static WritableMap user(String uid, String nickname) {
        WritableMap map = Arguments.createMap();
        map.putString("uid", uid);
        map.putString("nickname", nickname);
        map.putString("birthday", "1990-05-01");
        map.putString("sex", "0");
        map.putString("height", "165");
        map.putString("weight", "55.5");
        return map;
    }

    private UserEntity lastBroadcast(String action) {
        RnHost.started();
        Intent intent = toHome.get(toHome.size() - 1);
        assertEquals(action, intent.getAction());
        // The user travels as a Parcelable under KEY_ADD_USER.
        return intent.getParcelableExtra(HomeActivity.KEY_ADD_USER);
    }

    @Test
    public void userMethodsReadAndWriteTheStoredUser() throws Exception {
        RNManagerActivity page = page();
        BackFromRNModule module = RnHost.module();
        RnHost.Js js = new RnHost.Js();
        module.getUserInfo(js);
        // With no user stored yet, the map has no uid.
        assertFalse(((ReadableMap) js.value).hasKey("uid"));
        // With no stored user, updateUser neither saves nor broadcasts.
        module.updateUser(user("10001", "Ann"));
        RnHost.started();
        assertTrue(toHome.isEmpty());

        // deleteUpdateUser stores the user outright and announces it as an added user.
        module.deleteUpdateUser(user("10001", "Ann"));
        assertEquals("Ann", lastBroadcast(HomeActivity.ACTION_ADD_USER).getNickname());
        module.getUserInfo(js);
        ReadableMap info = (ReadableMap) js.value;
        assertEquals("10001", info.getString("uid"));
        assertEquals(0, info.getInt("sex"));
        assertEquals(165, info.getInt("height"));
        // Age counts the birth year: for someone born in 1990, the age in year Y is Y − 1990 + 1,
        // whatever the birthday's month and day.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990 + 1, info.getInt("age"));
        module.getUid(js);
        assertEquals("10001", js.value);
        // total_uid is read from preferences, apart from the stored user's uid.
        PreferenceHelper.putDefault(page, "total_uid", "10000");
        module.getTotalUid(js);
        assertEquals("10000", js.value);

        // An update for another uid is dropped: nothing is broadcast and the stored nickname stays
        // Ann.
        module.updateUser(user("10002", "Bob"));
        RnHost.started();
        assertEquals(1, toHome.size());
        assertEquals("Ann", UserInfoStore.loadUserInfo().getNickname());
        module.updateUser(user("10001", "Anna"));
        assertEquals("Anna", lastBroadcast(HomeActivity.ACTION_UPDATE_USER_INFO).getNickname());
        assertEquals("Anna", UserInfoStore.loadUserInfo().getNickname());

        // passRnUser stores the user, announces it as added and closes the page.
        module.passRnUser(user("10003", "Cat"));
        assertEquals("10003", lastBroadcast(HomeActivity.ACTION_ADD_USER).getUid());
        assertEquals("Cat", UserInfoStore.loadUserInfo().getNickname());
        assertTrue(page.isFinishing());
    }

    @Test
    public void storedValuesAndPageExtras() throws Exception {
        page();
        BackFromRNModule module = RnHost.module();
        RnHost.Js js = new RnHost.Js();
        BodyFatStore.saveIntegral("120");
        module.getTotalIntegral(js);
        assertEquals("120", js.value);
        BodyFatStore.saveIntegral("");
        // An empty integral rejects with code 1 instead of resolving to an empty string.
        module.getTotalIntegral(js);
        assertEquals("1", js.rejectCode);

        js = new RnHost.Js();
        module.getLastId(js);
        assertEquals("1", js.rejectCode);
        BodyFatStore.saveLastWeighId("55");
        module.getLastId(js);
        assertEquals("55", js.value);
        // An id passed with the page launch wins over the stored last id.
        RNManagerActivity.launchWithId(launcher, 4, "77");
        RnHost.openStarted();
        module.getLastId(js);
        assertEquals("77", js.value);

        module.getUserBodyType(js);
        // Without a launch extra the body type resolves to 4; a page launched with 8 reports 8.
        assertEquals(4, js.value);
        RNManagerActivity.launchWithBodyType(launcher, 8, 5);
        RnHost.openStarted();
        module.getUserBodyType(js);
        assertEquals(8, js.value);
    }

    @Test
    public void navigationMethodsOpenAndCloseScreens() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C8:FD:19:5A:00:01");
        // The device passed with the page launch is forwarded to ScanActivity under device_key.
        RNManagerActivity.launchWithDevice(launcher, 2, device);
        RNManagerActivity page = RnHost.openStarted();
        BackFromRNModule module = RnHost.module();

        module.startDeviceList();
        Intent intent = RnHost.started();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(device, intent.getParcelableExtra("device_key"));
        module.startAccountInfo();
        assertEquals(AccountInfoActivity.class.getName(), RnHost.started().getComponent().getClassName());
        module.startNewPage(user("10001", "Ann"));
        assertEquals(HomeActivity.class.getName(), RnHost.started().getComponent().getClassName());
        assertEquals("Ann", UserInfoStore.loadUserInfo().getNickname());

        BodyFatStore.saveIntegral("120");
        // Logout sends the close-service broadcast, opens AccountActivity, clears the stored user
        // and resets the integral to 0.
        module.onLogOut();
        assertEquals(AccountActivity.class.getName(), RnHost.started().getComponent().getClassName());
        assertEquals(HomeActivity.ACTION_PWD_RESET_CLOSE_SERVICE, toHome.get(0).getAction());
        assertNull(UserInfoStore.loadUserInfo());
        assertEquals("0", BodyFatStore.loadIntegral());

        // BackAction finishes the current page.
        module.BackAction();
        assertTrue(page.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerImageIsPickedAndUploaded() throws Exception {
        RNManagerActivity page = page();
        BackFromRNModule module = RnHost.module();
        // Permissions are granted first, so choosing an item goes straight to the picker; the
        // rejection test shows the permission screen appearing otherwise.
        shadowOf(RnHost.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RnHost.Js picked = new RnHost.Js();
        module.editUserHeaderImage(picked);
        android.app.AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser lists every entry of R.array.photos; item 1 leads to OverlapActivity.
        assertEquals(page.getResources().getStringArray(R.array.photos).length, chooser.getListView().getCount());
        shadowOf(chooser).clickOnItem(1);
        Activity overlap = RnHost.openStarted();
        // A PNG written by RnHost is returned as the picked image.
        File photo = RnHost.png(page, 0xFFFF0000);
        shadowOf(overlap).receiveResult(shadowOf(overlap).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        ServerRule.waitFor(() -> picked.value != null);
        String file = (String) picked.value;
        assertTrue(file, file.startsWith("file://") && new File(file.substring(7)).length() > 0);

        String uid = serverRule.server.addAccount("13800000001", "secret1");
        WritableMap params = Arguments.createMap();
        params.putString("uid", uid);
        params.putString("url", file);
        RnHost.Js uploaded = new RnHost.Js();
        module.upDateHeaderImage(params, uploaded);
        ServerRule.waitFor(() -> uploaded.args != null);
        // The callback puts the error first: null in slot 0 and the server's portrait URL in slot
        // 1.
        assertNull(uploaded.args[0]);
        assertTrue(((String) uploaded.args[1]).startsWith(serverRule.server.baseUrl() + "files/portrait_" + uid));

        RnHost.Js refused = new RnHost.Js();
        params = Arguments.createMap();
        params.putString("url", file);
        // Without a uid the upload is refused with the parameter error toast, and the callback is
        // never called.
        module.upDateHeaderImage(params, refused);
        RnHost.started();
        assertEquals(page.getString(R.string.string_parameter_error), ShadowToast.getTextOfLatestToast());
        assertNull(refused.args);
    }

    @Test
    public void numericHeightAndWeightAreSaved() throws Exception {
        page();
        WritableMap map = user("10001", "Ann");
        // Height and weight are accepted as JS numbers as well as strings.
        map.putInt("height", 180);
        map.putDouble("weight", 80.5);
        RnHost.module().deleteUpdateUser(map);
        assertEquals(180, UserInfoStore.loadUserInfo().getHeight());
        assertEquals(80.5, UserInfoStore.loadUserInfo().getWeight(), 0.001);
    }

    @Test
    public void headerImagePromiseIsRejectedWhenNoPhotoComes() throws Exception {
        page();
        BackFromRNModule module = RnHost.module();
        RnHost.Js cancelled = new RnHost.Js(), dismissed = new RnHost.Js(), denied = new RnHost.Js();
        module.editUserHeaderImage(cancelled);
        // The negative button, a cancel of the dialog, a denied camera permission and a cancelled
        // picker each reject the promise.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog listeners run on the main looper, so it is drained before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(cancelled.rejectCode);
        module.editUserHeaderImage(dismissed);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dismissed.rejectCode);

        module.editUserHeaderImage(denied);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        RnHost.openStarted();
        // The permission screen reports the camera permission as denied.
        RnHost.<PermissionActivity>openStarted().onRequestPermissionsResult(50,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(denied.rejectCode);

        shadowOf(RnHost.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RnHost.Js picked = new RnHost.Js();
        module.editUserHeaderImage(picked);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Activity overlap = RnHost.openStarted();
        shadowOf(overlap).receiveResult(shadowOf(overlap).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        ServerRule.waitFor(() -> picked.rejectCode != null);
    }

    @Test
    public void loadingKeyboardVersionAndConstants() throws Exception {
        RNManagerActivity page = page();
        BackFromRNModule module = RnHost.module();
        module.showLoading();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof LoadingDialog && first.isShowing());
        // A second showLoading hides the first dialog before showing its own; dismissLoading then
        // hides the latest one.
        module.showLoading();
        assertFalse(first.isShowing());
        module.dismissLoading();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        InputMethodManager imm = (InputMethodManager) page.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(page.getWindow().getDecorView(), 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // keyboardDidHide hides the soft input opened on the page's decor view.
        module.keyboardDidHide();
        assertFalse(shadowOf(imm).isSoftInputVisible());

        RnHost.Js js = new RnHost.Js();
        module.getCurrentVersionCode(js);
        assertEquals("1.0", js.value);
        assertEquals("MMViewController", module.getName());
        // The language constant given to JS is the default locale's language.
        assertEquals(Locale.getDefault().getLanguage(), module.getConstants().get(BackFromRNModule.LANGUAGE_KEY));
    }
}
