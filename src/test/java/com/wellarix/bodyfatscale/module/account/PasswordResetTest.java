/*
 * Covers both password flows, which share one ViewSwitcher and one submit button. Forgot-password,
 * opened from the login screen, starts on the phone and code page (child 1), has the server send
 * an SMS code, checks it and switches to the password pair page (child 0), then returns to login
 * on success. Change-password opens AccountInfoActivity with a stored UID and starts on the pair
 * page. On success it broadcasts a close action, clears UID and returns to AccountActivity. Local
 * checks toast at once, while server refusals and network failure are awaited by polling.
 */
package com.wellarix.bodyfatscale.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ViewSwitcher;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.module.account.view.AccountActivity;
import com.wellarix.bodyfatscale.module.home.AccountInfoActivity;
import com.wellarix.bodyfatscale.storage.PreferenceHelper;
import com.wellarix.bodyfatscale.testutil.ServerRule;
import com.wellarix.bodyfatscale.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest extends AccountScreens {

    /**
     * btn_sure is the single submit button for both pages; on the phone page, its enabled state
     * follows the code field.
     */
    private boolean submitEnabled() {
        return activity.findViewById(R.id.btn_sure).isEnabled();
    }

    private int page() {
        // Child 1 is the phone and code page, and child 0 is the password pair page.
        return ((ViewSwitcher) activity.findViewById(R.id.vs_root)).getDisplayedChild();
    }

    private void openForgotPassword() {
        // Registers the number first; the forgot link then shows the reset screen inside the same
        // AccountActivity.
        serverRule.server.addAccount(MOBILE, "secret1");
        launch(AccountActivity.class);
        click(R.id.tv_forget_pwd);
    }

    /** Sends the code, types it and submits it: the page switches to the password pair. */
    private void verifyCode() throws Exception {
        type(R.id.et_cellphone, MOBILE);
        click(R.id.btn_captcha);
        // The server issues the code, and lastCode exposes the last code sent to the number, so
        // the test can type the real one.
        ServerRule.waitFor(() -> serverRule.server.lastCode(MOBILE) != null);
        String code = serverRule.server.lastCode(MOBILE);
        // A code missing its first character keeps submit disabled; only the full code enables it.
        type(R.id.ed_captcha, code.substring(1));
        assertFalse(submitEnabled());
        type(R.id.ed_captcha, code);
        assertTrue(submitEnabled());
        click(R.id.btn_sure);
        // The server's check switches to the pair page, where submit starts out enabled.
        ServerRule.waitFor(() -> page() == 0);
        assertTrue(submitEnabled());
    }

    private void submitPasswords(String first, String second) {
        type(R.id.ed_old_pwd, first);
        type(R.id.ed_new_pwd, second);
        click(R.id.btn_sure);
    }

    @Test
    public void forgottenPasswordIsResetThroughSmsCode() throws Exception {
        openForgotPassword();
        assertEquals(1, page());
        assertFalse(submitEnabled());

        verifyCode();
        // The send-code button stays disabled after a code has been sent.
        assertFalse(activity.findViewById(R.id.btn_captcha).isEnabled());
        submitPasswords("secret2", "secret2");

        waitForToast(AppUtils.getString(R.string.string_find_pwd_succeed_hint));
        // On success the screen goes back to login within the same activity instead of closing it.
        assertNotNull(activity.findViewById(R.id.btn_login));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newPasswordPairIsChecked() throws Exception {
        openForgotPassword();
        verifyCode();
        // The pair checks run in order: an empty first field, five characters that are too short,
        // then two fields that differ; the page stays on the pair throughout.
        submitPasswords("", "secret2");
        assertEquals(AppUtils.getString(R.string.string_password_not_hint), ShadowToast.getTextOfLatestToast());
        submitPasswords("secre", "secre");
        assertEquals(AppUtils.getString(R.string.string_password_length_hint), ShadowToast.getTextOfLatestToast());
        submitPasswords("secret2", "secret3");
        assertEquals(AppUtils.getString(R.string.string_pwd_comparison_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(0, page());
    }

    @Test
    public void refusedCodesKeepThePhonePage() throws Exception {
        openForgotPassword();
        // The server refuses to send a code to an unregistered number, and the send button is
        // enabled again for a retry.
        type(R.id.et_cellphone, "13900139000");
        click(R.id.btn_captcha);
        waitForToast("该手机号未注册 / unknown mobile number");
        assertTrue(activity.findViewById(R.id.btn_captcha).isEnabled());

        type(R.id.et_cellphone, MOBILE);
        // No code was sent to MOBILE in this test, so the server refuses 000000 and the page stays
        // on phone and code.
        type(R.id.ed_captcha, "000000");
        click(R.id.btn_sure);
        waitForToast("验证码错误 / wrong verification code");
        assertEquals(1, page());
    }

    private void openChangePassword() {
        String uid = serverRule.server.addAccount(MOBILE, "secret1");
        // Stores the uid as the logged-in user before launch; the change-password screen starts
        // from it.
        PreferenceHelper.putDefault(RuntimeEnvironment.getApplication(), "UID", uid);
        launch(AccountInfoActivity.class);
    }

    @Test
    public void changedPasswordLogsOut() throws Exception {
        final boolean[] closed = new boolean[1];
        // Registered before launch to catch the local broadcast that a successful change sends.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closed[0] = true;
            }
        }, new IntentFilter("action_pwd_reset_close_service"));
        openChangePassword();
        assertEquals(0, page());
        assertTrue(submitEnabled());

        submitPasswords("secret1", "secret2");

        Intent started = waitForStarted();
        assertEquals(AccountActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(closed[0]);
        // Logout clears the stored UID, and the success hint is the latest toast.
        assertEquals("", pref("UID"));
        assertEquals(AppUtils.getString(R.string.string_reset_pwd_succeed_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordChecksAndRefusals() throws Exception {
        openChangePassword();
        // Each row holds the old password, the new password and the name of the string resource
        // expected as the toast; getIdentifier resolves that name at run time. Five-character
        // entries fail the length checks, and an identical pair is refused.
        String[][] cases = {
                {"", "secret2", "string_old_pwd_empty_hint"},
                {"secre", "secret2", "string_old_pwd_length_hint"},
                {"secret1", "", "string_new_pwd_empty_hint"},
                {"secret1", "secre", "string_new_pwd_length_hint"},
                {"secret1", "secret1", "string_old_new_pwd_hint"}};
        for (String[] c : cases) {
            submitPasswords(c[0], c[1]);
            int id = activity.getResources().getIdentifier(c[2], "string", activity.getPackageName());
            assertEquals(AppUtils.getString(id), ShadowToast.getTextOfLatestToast());
        }

        // A wrong old password passes the local checks and is refused by the server; then the
        // closed port gives the network error. In both cases the activity stays open and UID is
        // kept.
        submitPasswords("secret9", "secret2");
        waitForToast("原密码错误 / wrong old password");
        unreachableServer();
        submitPasswords("secret1", "secret2");
        waitForToast(AppUtils.getString(R.string.string_network_error));
        assertFalse(activity.isFinishing());
        assertFalse(pref("UID").isEmpty());
    }
}
