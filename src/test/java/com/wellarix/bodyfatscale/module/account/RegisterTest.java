/*
 * Drives the registration form through helpers inherited from AccountScreens, against a test
 * server. One test registers with the SMS code the server issued, then checks the next screen, the
 * stored preferences and the end of the resend countdown. The other checks that a taken number, a
 * missing code and a wrong code each keep the user on the form and store no uid.
 */
package com.wellarix.bodyfatscale.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.module.account.view.AccountActivity;
import com.wellarix.bodyfatscale.module.rn.RNManagerActivity;
import com.wellarix.bodyfatscale.testutil.ServerRule;
import com.wellarix.bodyfatscale.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountScreens {

    @Before
    public void openRegister() {
        launch(AccountActivity.class);
        click(R.id.btn_regist);
    }

    @Test
    public void registerWithSmsCodeOpensNewUserInfoPage() throws Exception {
        final Button captcha = activity.findViewById(R.id.btn_captcha);
        type(R.id.et_cellphone, MOBILE);
        click(R.id.btn_captcha);
        // The button turns disabled with its countdown only some time after the tap, so the test
        // polls for that state instead of asserting right after the click.
        ServerRule.waitFor(() -> !captcha.isEnabled());
        assertEquals("60s", captcha.getText().toString());
        // Reads back the code the server issued to MOBILE, so the test needs no fixed code.
        String code = serverRule.server.lastCode(MOBILE);

        type(R.id.ed_captcha, code);
        type(R.id.ed_pwd, "secret1");
        click(R.id.btn_sure);

        Intent started = waitForStarted();
        assertEquals(RNManagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("route_key", 0));
        assertTrue(activity.isFinishing());
        assertEquals(MOBILE, pref("mobile_number"));
        // The number is kept after registering, but the password preference stays empty.
        assertEquals("", pref("pass_word"));
        assertEquals("10001", pref("total_uid")); // the first uid a fresh server gives

        // 61 s of main-looper time runs the 60 s countdown past its end, which re-enables the
        // button with the resend text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(captcha.isEnabled());
        assertEquals(AppUtils.getString(R.string.string_resend_captcha), captcha.getText().toString());
    }

    @Test
    public void refusedRegistrationsStayOnTheForm() throws Exception {
        serverRule.server.addAccount(MOBILE, "secret1");
        type(R.id.et_cellphone, MOBILE);
        click(R.id.btn_captcha);
        waitForToast("该手机号已注册 / mobile number already registered");
        assertTrue(activity.findViewById(R.id.btn_captcha).isEnabled());

        type(R.id.et_cellphone, "13900139000");
        type(R.id.ed_pwd, "secret1");
        click(R.id.btn_sure);
        // No wait here: the missing code is caught on the form before any request, so the toast is
        // already showing.
        assertEquals(AppUtils.getString(R.string.string_captcha_not_hint), ShadowToast.getTextOfLatestToast());
        type(R.id.ed_captcha, "000000");
        click(R.id.btn_sure);
        // Unlike the empty code above, 000000 is sent and refused, so the test must wait for the
        // toast.
        waitForToast("验证码错误 / wrong verification code");
        assertFalse(activity.isFinishing());
        // A refused registration stores no uid.
        assertEquals("", pref("total_uid"));
    }
}
