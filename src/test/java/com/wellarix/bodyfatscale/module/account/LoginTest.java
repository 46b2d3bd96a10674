/*
 * Drives the login screen against the test server by filling the account and password fields,
 * clicking login, and then checking where the app goes and what it saved. A full profile leads to
 * HomeActivity with user info, the last measurement, points and grade stored. A profile with blank
 * fields opens RNManagerActivity at route 7 instead. Local input errors toast without a request,
 * and server refusals or an unreachable address toast without storing a uid. The QQ, WeChat and
 * microblog buttons only toast.
 */
package com.wellarix.bodyfatscale.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.module.account.view.AccountActivity;
import com.wellarix.bodyfatscale.module.home.HomeActivity;
import com.wellarix.bodyfatscale.module.rn.RNManagerActivity;
import com.wellarix.bodyfatscale.storage.BodyFatStore;
import com.wellarix.bodyfatscale.storage.UserInfoStore;
import com.wellarix.bodyfatscale.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountScreens {

    /**
     * Each step idles the looper, so the click sees both fields already filled.
     */
    private void login(String mobile, String password) {
        type(R.id.ed_input_account, mobile);
        type(R.id.ed_input_pwd, password);
        click(R.id.btn_login);
    }

    @Test
    public void loginLoadsUserDataAndOpensHome() throws Exception {
        AppServer server = serverRule.server;
        // addAccount returns the new account's uid, which the assertions below expect to be saved
        // under both total_uid and UID.
        String uid = server.addAccount(MOBILE, "secret1");
        // Every profile value here is filled, which is what separates this case from the next
        // test.
        server.setProfile(uid, "1", "1990-05-01", "175", "70.5", "Tom");
        String id = server.addMeasurement(uid, "70.5", "23.0", "18.5");
        launch(AccountActivity.class);

        login(MOBILE, "secret1");

        // Polls until the app switches activity; the checks after this read what the app saved
        // before switching.
        Intent started = waitForStarted();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(MOBILE, pref("mobile_number"));
        // The password is not kept in preferences after login.
        assertEquals("", pref("pass_word"));
        assertEquals(uid, pref("total_uid"));
        assertEquals(uid, pref("UID"));
        assertEquals(70.5, UserInfoStore.loadUserInfo().getWeight(), 0);
        assertEquals(id, BodyFatStore.loadLastWeighId());
        assertFalse(BodyFatStore.loadWeighResults().isEmpty());
        // A fresh account is expected to carry 10 points and the first grade in AppServer.GRADES.
        assertEquals("10", BodyFatStore.loadIntegral());
        assertEquals(AppServer.GRADES[0], BodyFatStore.loadGrade());
    }

    @Test
    public void loginWithoutProfileOpensNewUserInfoPage() throws Exception {
        String uid = serverRule.server.addAccount(MOBILE, "secret1");
        // Same profile shape as above, but with the date, the weight and the name left empty.
        serverRule.server.setProfile(uid, "1", "", "175", "", "");
        launch(AccountActivity.class);

        login(MOBILE, "secret1");

        Intent started = waitForStarted();
        assertEquals(RNManagerActivity.class.getName(), started.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing route_key fails this check instead of passing
        // it.
        assertEquals(7, started.getIntExtra("route_key", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invalidInputIsRefusedBeforeAnyRequest() {
        launch(AccountActivity.class);
        // Each call breaks one rule, in order: an empty mobile number, a ten-digit number the
        // format check refuses, an empty password, and a password the length check refuses.
        login("", "secret1");
        assertEquals(AppUtils.getString(R.string.string_phone_not_hint), ShadowToast.getTextOfLatestToast());
        login("2380013800", "secret1");
        assertEquals(AppUtils.getString(R.string.string_phone_format_hint), ShadowToast.getTextOfLatestToast());
        login(MOBILE, "");
        assertEquals(AppUtils.getString(R.string.string_password_not_hint), ShadowToast.getTextOfLatestToast());
        login(MOBILE, "12 345");
        assertEquals(AppUtils.getString(R.string.string_password_length_hint), ShadowToast.getTextOfLatestToast());
        // No loading dialog is showing after the refusals, as expected when no request was sent.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void serverRefusalsAndNetworkFailureAreShown() throws Exception {
        serverRule.server.addAccount(MOBILE, "secret1");
        launch(AccountActivity.class);

        // An unregistered number and then a wrong password: the server's message is shown as the
        // toast text.
        login("13900139000", "secret1");
        waitForToast("该手机号未注册 / unknown mobile number");
        login(MOBILE, "secret2");
        waitForToast("密码错误 / wrong password");
        // The loading dialog is closed again after a refused request.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // From here on, requests go to a closed port: the network error string is toasted and no
        // uid is stored.
        unreachableServer();
        login(MOBILE, "secret1");
        waitForToast(AppUtils.getString(R.string.string_network_error));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", pref("total_uid"));
    }

    @Test
    public void signInButtonsShowTheRefusal() {
        launch(AccountActivity.class);
        click(R.id.ib_qq);
        assertEquals("没有安装QQ应用", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.ib_weixin);
        assertEquals("没有安装微信应用", ShadowToast.getTextOfLatestToast());
        click(R.id.ib_microblog);
        assertEquals("没有安装", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
