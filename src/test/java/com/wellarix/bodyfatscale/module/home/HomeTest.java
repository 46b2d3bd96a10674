/*
 * Drives HomeActivity under Robolectric against a fake account server and a FakeScale whose time
 * the tests move with idle and idleFor. Each test logs a user in through the stores, opens Home
 * and feeds weights, statuses or body-fat frames from the scale. It then reads the head list, text
 * views, toasts and what the server received. A weighing moves the switcher from the live weight
 * view (child 1) back to the result list (child 0) once the result is computed, stored, uploaded
 * and credited with points. Other tests cover member choice through DataDistributionActivity,
 * avatar picking through OverlapActivity and the repeated back press that leaves the app.
 */
package com.wellarix.bodyfatscale.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ViewSwitcher;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.react.ReactInstanceManager;
import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.api.ApiClient;
import com.wellarix.bodyfatscale.entity.net.LastBodyFatDataBean;
import com.wellarix.bodyfatscale.entity.other.BodyFatData;
import com.wellarix.bodyfatscale.entity.other.UserEntity;
import com.wellarix.bodyfatscale.entity.other.WeighResultData;
import com.wellarix.bodyfatscale.module.ble.util.BleMessage;
import com.wellarix.bodyfatscale.module.home.adapter.HeadAdapter;
import com.wellarix.bodyfatscale.module.home.analysis.ResultFormatter;
import com.wellarix.bodyfatscale.module.rn.ReactNativeManager;
import com.wellarix.bodyfatscale.storage.BodyFatStore;
import com.wellarix.bodyfatscale.storage.PreferenceHelper;
import com.wellarix.bodyfatscale.storage.UserInfoStore;
import com.wellarix.bodyfatscale.testutil.FakeScale;
import com.wellarix.bodyfatscale.testutil.ServerRule;
import com.wellarix.bodyfatscale.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import app.bodyfat.calc.BodyFatCalculator;
import app.bodyfat.data.BodyFatData2;
import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The fake server's accounts, members and uploads are what lastOnServer reads back.
     */
    @Rule
    public ServerRule rule = new ServerRule();
    /**
     * Scale events run on the test's schedule: idleFor(ms) lets that much scale time pass, so the
     * eight-second computation window costs no real wait.
     */
    private FakeScale scale;
    private String uid;
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    /** Logs a user in as login does: profile in UserInfoStore, "UID" and "total_uid". */
    @Before
    public void logIn() throws Exception {
        // Glide keeps a process-wide instance; tearing it down keeps image loads from an earlier
        // test away from this test's views.
        Glide.tearDown();
        scale = new FakeScale();
        // The id the server returns becomes the logged-in uid, stored under both "UID" and
        // "total_uid".
        uid = rule.server.addAccount("13800138000", "secret1");
        rule.server.setProfile(uid, "1", "1990-05-01", "175", "70", "小王");
        Context app = RuntimeEnvironment.getApplication();
        // The avatar is a real PNG file, so it can be decoded and avatarLoaded can tell it from
        // the default head.
        UserInfoStore.saveUserInfo(new UserEntity(uid, "小王", "1990-05-01", 1, 175, 70, png("me")));
        PreferenceHelper.putDefault(app, "UID", uid);
        PreferenceHelper.putDefault(app, "total_uid", uid);
    }

    /** Home registers receivers and scan callbacks with app-wide singletons: let them go. */
    @After
    public void closeHome() {
        if (homeController != null) {
            homeController.destroy();
        }
    }

    private static String png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // Any decodable bitmap will do; 40 by 30 keeps the file small.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    private HomeActivity open() {
        // setup runs create, start, post-create, resume and visible; the scale idle then lets the
        // work Home started finish.
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
        scale.idle();
        return home;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private List<WeighResultData> heads() {
        // Reads the adapter's items rather than row views, so checks do not depend on which rows
        // have been laid out.
        return ((HeadAdapter) ((RecyclerView) home.findViewById(R.id.head_recycler_view)).getAdapter()).getItems();
    }

    @Test
    public void homeShowsWhatIsStored() throws Exception {
        open();
        assertEquals(17, heads().size());
        // With nothing stored yet, the first item shows the no-data string and the tip is the
        // default.
        assertEquals(AppUtils.getString(R.string.string_no), heads().get(0).getNumber());
        assertEquals(AppUtils.getString(R.string.string_health_tip_default), text(R.id.tv_health_advice));
        assertEquals("小王", text(R.id.tv_name));

        List<WeighResultData> stored = new ArrayList<>();
        // Sixteen items are 70.0kg at level 0, except item 2, which is 20.0% at level 2; item 16
        // holds the obesity name in English.
        for (int i = 0; i < 16; i++) {
            stored.add(new WeighResultData(i == 2 ? "20.0%" : "70.0kg", i == 2 ? 2 : 0, ""));
        }
        stored.add(new WeighResultData("Normal", 0, ""));
        BodyFatStore.saveWeighResults(stored);
        BodyFatStore.saveHealthTip("多喝水");
        BodyFatStore.saveExpression(3);
        BodyFatStore.saveIntegral("30");
        BodyFatStore.saveGrade("Bronze");
        // A second open reads the stores again. Item 16 comes back as 正常 from Normal, and the
        // grade as 青铜 from Bronze.
        open();
        assertEquals("体重", heads().get(0).getName());
        assertEquals("20.0%", heads().get(2).getNumber());
        assertEquals("正常", heads().get(16).getNumber());
        assertEquals("多喝水", text(R.id.tv_health_advice));
        assertEquals("等级：青铜", text(R.id.tv_grade));
        assertTrue(text(R.id.tv_integral).startsWith("积分：30分"));
        // Expression 3 with the stored 20.0% body fat gives this body type name.
        assertEquals("脂肪偏多型", text(R.id.tv_expression));
        // The avatar loads asynchronously, so the test waits until the drawable is no longer the
        // default head.
        ServerRule.waitFor(this::avatarLoaded);
    }

    private boolean avatarLoaded() {
        Drawable shown = ((ImageView) home.findViewById(R.id.iv_head)).getDrawable();
        // Comparing constant states shows whether the view still holds the default icon, because
        // each getDrawable call returns a new Drawable object.
        return shown.getConstantState() != home.getResources().getDrawable(R.drawable.imgs_icondefaulthead).getConstantState();
    }

    private void connect() {
        open();
        // Five seconds of scale time let the scale connection come up before anything is sent.
        scale.idleFor(5000);
    }

    private int shownChild() {
        return ((ViewSwitcher) home.findViewById(R.id.view_switcher)).getDisplayedChild();
    }

    private void notice(int res) throws Exception {
        // Waits for the toast text, then clears it so the next notice cannot match a toast left
        // over from this one.
        ServerRule.waitFor(() -> AppUtils.getString(res).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private LastBodyFatDataBean lastOnServer(String who) throws Exception {
        TestSubscriber<LastBodyFatDataBean> last = new TestSubscriber<>();
        // Reads through the same client the app uses, so the check sees what the server stored
        // rather than the local stores.
        ApiClient.getLastBodyFatData(who, last);
        ServerRule.waitFor(() -> !last.getOnNextEvents().isEmpty());
        return last.getOnNextEvents().get(0);
    }

    private void waitForPoints(int points) throws Exception {
        ServerRule.waitFor(() -> text(R.id.tv_integral).startsWith("积分：" + points + "分"));
        // After the points show, a short idle lets the rest of the same result's work run before
        // the test continues.
        scale.idleFor(200);
    }

    @Test
    public void weighingIsComputedUploadedAndShown() throws Exception {
        connect();
        // An unstable weight only opens the live view with its number.
        scale.sendWeight(56.1, false);
        assertEquals(1, shownChild());
        assertEquals("56.1kg", text(R.id.tv_zoom_weight));
        // Sending this same frame twice in a row is what moves the live view to the figuring text.
        byte[] stable = {(byte) 0xA5, 0x10, 6, 0x02, 0x33, 1};
        scale.send(stable, stable);
        assertTrue(text(R.id.tv_zoom_weight).startsWith(AppUtils.getString(R.string.string_be_figuring)));
        // Impedance 500 starts the computation. The result appears only after 8000 ms of scale
        // time, so at 7900 ms the live view still shows and 100 ms more switches it.
        scale.sendAdc(500);
        scale.idleFor(7900);
        assertEquals(1, shownChild());
        scale.idleFor(100);
        waitForPoints(10);

        assertEquals(0, shownChild());
        // The weight shown and stored is 56.3, from the stable frame, not the earlier live reading
        // of 56.1.
        assertEquals("56.3kg", heads().get(0).getNumber());
        // The app's figures must equal the library calculator's for the same sex, age from the
        // birthday, weight, height 175 and impedance 500.
        BodyFatData2 computed = BodyFatCalculator.calculate(1, AppUtils.calculateAge("1990-05-01"), 56.3, 175, 500);
        assertEquals(String.valueOf(computed.getBmi()), heads().get(1).getNumber());
        assertEquals(computed.getBodyFatRate() + "%", heads().get(2).getNumber());
        assertEquals("等级：青铜", text(R.id.tv_grade));
        assertEquals(BodyFatStore.loadHealthTip(), text(R.id.tv_health_advice));
        assertNotEquals(AppUtils.getString(R.string.string_health_tip_default), text(R.id.tv_health_advice));
        // The label must agree with getBodyTypeCode applied to the stored expression and the shown
        // body fat text.
        assertEquals(ResultFormatter.getBodyTypeName(ResultFormatter.getBodyTypeCode(1, BodyFatStore.loadExpression(),
                heads().get(2).getNumber())), text(R.id.tv_expression));
        assertEquals("56.3kg", BodyFatStore.loadWeighResults().get(0).getNumber());
        assertEquals("10", BodyFatStore.loadIntegral());
        LastBodyFatDataBean uploaded = lastOnServer(uid);
        // The record id kept locally is the server's id for this upload.
        assertEquals(BodyFatStore.loadLastWeighId(), uploaded.getId());
        assertEquals("56.3", uploaded.getWeight());
        assertEquals("500", uploaded.getAdc());
    }

    @Test
    public void weighingErrorPaths() throws Exception {
        connect();
        scale.sendWeight(60, false);
        assertEquals(1, shownChild());
        // A zero weight returns to the result view.
        scale.sendWeight(0, false);
        assertEquals(0, shownChild());
        // Each status raises its own toast; ADC_ERROR and UNKNOWN share the measurement error
        // text.
        scale.sendStatus(BleMessage.BleCommandResult.UNSTABLE);
        notice(R.string.string_do_not_say_to_stable);
        scale.sendStatus(BleMessage.BleCommandResult.ADC_ERROR);
        notice(R.string.string_measurement_error);
        scale.sendStatus(BleMessage.BleCommandResult.UNKNOWN);
        notice(R.string.string_measurement_error);
        // impedance before any stable weight
        scale.sendWeight(60, false);
        // Without a stable weight first, the impedance ends in the measurement error once the 8000
        // ms window has passed.
        scale.sendAdc(500);
        scale.idleFor(8000);
        notice(R.string.string_measurement_error);
        // a profile the calculator refuses (no height)
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(HomeActivity.ACTION_UPDATE_USER_INFO)
                .putExtra(HomeActivity.KEY_ADD_USER, new UserEntity(uid, "小王", "1990-05-01", 1, 0, 70, "")));
        // This weight is sent with true, unlike the earlier ones, so the impedance now reaches the
        // calculator, which rejects the zero height.
        scale.sendWeight(60, true);
        scale.sendAdc(500);
        scale.idleFor(8000);
        notice(R.string.string_miscalculation);
    }

    /**
     * A frame as the scale would send it; only weight, adc and bmi change between calls, to hit
     * each check.
     */
    private static BodyFatData frame(double weight, int adc, double bmi) {
        BodyFatData d = new BodyFatData();
        d.setWeight(weight);
        d.setAdc(adc);
        d.setBmi(bmi);
        d.setBfr(20.0);
        d.setRom(45.0);
        d.setVwc(55.0);
        d.setBm(2.8);
        d.setBmr(1500);
        d.setPp(17.0);
        d.setBodyAge(30);
        d.setUvi(5);
        d.setNumber(1);
        return d;
    }

    @Test
    public void bodyFatFromTheScaleGoesToTheChosenMember() throws Exception {
        String member = rule.server.addMember(uid, "小李", "2", "1995-03-02", "160");
        connect();
        // Sent with true, the frame goes to the logged-in account at once and is uploaded under
        // its uid.
        scale.sendBodyFat(true, frame(60.0, 480, 20.5));
        waitForPoints(10);
        assertEquals("60.0kg", heads().get(0).getNumber());
        assertEquals("60.0", lastOnServer(uid).getWeight());

        // Sent with false while a member exists, the frame waits for a choice in
        // DataDistributionActivity, which is started for a result.
        scale.sendBodyFat(false, frame(62.0, 480, 21.0));
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DataDistributionActivity.class.getName(), asked.intent.getComponent().getClassName());
        DataDistributionActivity choice = Robolectric.buildActivity(DataDistributionActivity.class, asked.intent).setup().get();
        RecyclerView members = choice.findViewById(R.id.recycler_view);
        // The list holds the account and the member and fills from the server, so the scale is
        // idled until both rows exist.
        ServerRule.waitFor(() -> {
            scale.idleFor(20);
            return members.getChildCount() == 2;
        });
        for (int i = 0; i < 2; i++) {
            View item = members.getChildAt(i);
            if ("小李".equals(((TextView) item.findViewById(R.id.tv_name)).getText().toString())) {
                item.performClick();
            }
        }
        assertTrue(choice.isFinishing());
        // The chooser was built on its own, so its result is handed to Home by hand.
        shadowOf(home).receiveResult(asked.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        ServerRule.waitFor(() -> {
            scale.idleFor(50);
            return "62.0kg".equals(heads().get(0).getNumber());
        });
        assertEquals("小李", text(R.id.tv_name));
        LastBodyFatDataBean uploaded = lastOnServer(member);
        assertEquals("62.0", uploaded.getWeight());
        // The uploaded BMI is 62 / 1.60² = 24.2, from the member's height rather than the frame's
        // 21.0.
        assertEquals("24.2", uploaded.getBmi());
    }

    @Test
    public void bodyFatFramesAreChecked() throws Exception {
        connect();
        // Zero weight, zero BMI and an adc of 1001 are each refused with the measurement error.
        scale.sendBodyFat(false, frame(0, 480, 20.5));
        notice(R.string.string_measurement_error);
        scale.sendBodyFat(false, frame(60.0, 480, 0));
        notice(R.string.string_measurement_error);
        scale.sendBodyFat(false, frame(60.0, 1001, 20.5));
        notice(R.string.string_measurement_error);
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, the frame is refused with the network hint; the saved
        // NetworkInfo is put back afterwards.
        shadowOf(network).setActiveNetworkInfo(null);
        scale.sendBodyFat(false, frame(60.0, 480, 20.5));
        notice(R.string.string_network_nterrupt_hint);
        shadowOf(network).setActiveNetworkInfo(connected);
        scale.sendBodyFat(false, frame(60.0, 480, 20.5));
        waitForPoints(10);
        // A second valid frame adds another 10 points and replaces the shown weight.
        scale.sendBodyFat(false, frame(61.9, 480, 20.5));
        waitForPoints(20);
        assertEquals("61.9kg", heads().get(0).getNumber());
        // With no member added, none of these frames opened the member chooser.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void avatarIsPickedUploadedAndShown() throws Exception {
        UserEntity me = UserInfoStore.loadUserInfo();
        // An empty image URI makes Home start with the default head.
        UserInfoStore.saveUserInfo(me.setImageUri(""));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        assertFalse(avatarLoaded());
        // Tapping the head opens a list dialog; item 1 leads to the picker screen, which asks for
        // gallery content.
        home.findViewById(R.id.iv_head).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        scale.idle();
        // OverlapActivity is built by hand from the intent Home started.
        OverlapActivity picker = Robolectric.buildActivity(OverlapActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The picked image comes back as a file URI, as a gallery would return it, and the picker
        // then finishes.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse(png("picked"))));
        assertTrue(picker.isFinishing());
        // Once the upload completes, the stored image URI switches to the server's portrait file
        // for this uid.
        ServerRule.waitFor(() -> UserInfoStore.loadUserInfo().getImageUri().startsWith(rule.server.baseUrl() + "files/portrait_" + uid));
        ServerRule.waitFor(this::avatarLoaded);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        open();
        // The current React instance is kept to check that leaving the app replaces it.
        ReactInstanceManager rn = ReactNativeManager.getInstance().getReactInstanceManager(null, null);
        home.onBackPressed();
        scale.idle();
        assertTrue(snackbarShown());
        // This is longer than the two-second window, so the next press counts as a first press
        // again.
        Thread.sleep(2200);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // System.exit would end the test JVM. This manager refuses exit while allowing every other
        // check, and it is removed in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            home.onBackPressed();
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(home.isFinishing());
        // After the exit path, asking for the instance yields a new one.
        assertNotSame(rn, ReactNativeManager.getInstance().getReactInstanceManager(home.getApplication(), home));
    }

    private boolean snackbarShown() {
        TextView view = home.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return view != null && view.getText().toString().equals(AppUtils.getString(R.string.string_back_pressed));
    }
}
