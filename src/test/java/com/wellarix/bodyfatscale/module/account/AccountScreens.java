/*
 * Base class for the account screen tests. A ServerRule supplies a fresh server for each test, and
 * each helper acts on the last launched activity, then drains the main looper so that posted work
 * runs before the next step. Waits for network results poll through ServerRule.waitFor, and each
 * poll advances the looper clock by 50 ms so that delayed posts and countdown ticks also fire.
 */
package com.wellarix.bodyfatscale.module.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.wellarix.bodyfatscale.api.ApiClient;
import com.wellarix.bodyfatscale.storage.PreferenceHelper;
import com.wellarix.bodyfatscale.testutil.ServerRule;

import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Shared steps for the account screens: launch, type, click, wait for the server's answer. */
public abstract class AccountScreens {

    static final String MOBILE = "13800138000";

    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Set by launch; type, click, waitForStarted and pref all act on it, so launch must run first.
     */
    Activity activity;

    <T extends Activity> T launch(Class<T> type) {
        T launched = Robolectric.buildActivity(type).setup().get();
        activity = launched;
        idle();
        return launched;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    void click(int id) {
        // Clearing the recorded toasts means a check of the latest toast sees only what this click
        // caused.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        idle();
    }

    /** Waits (advancing the looper clock for timers) until a toast with this text is shown. */
    static void waitForToast(final String text) throws Exception {
        ServerRule.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return text.equals(ShadowToast.getTextOfLatestToast());
        });
    }

    Intent waitForStarted() throws Exception {
        final Intent[] started = new Intent[1];
        ServerRule.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // handed out once.
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null;
        });
        return started[0];
    }

    String pref(String key) {
        return (String) PreferenceHelper.getDefault(activity, key, "");
    }

    static void unreachableServer() {
        // Loopback port 1 normally has no listener, so requests fail with a connection error
        // instead of reaching the test server.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
    }
}
