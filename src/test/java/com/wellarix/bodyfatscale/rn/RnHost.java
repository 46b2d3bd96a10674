package com.wellarix.bodyfatscale.rn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.wellarix.bodyfatscale.module.rn.ReactNativeManager;
import com.wellarix.bodyfatscale.util.ActivityStack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test support: opens the activities the app starts and reaches the JS bridge's module. */
public class RnHost {

    /** Promise and Callback double: keeps what JS would receive. */
    public static class Js implements Promise, Callback {
        public Object value;
        public String rejectCode;
        public Object[] args;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            rejectCode = code;
        }

        @Override
        public void invoke(Object... args) {
            this.args = args;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A plain activity to launch pages from, as the app's screens do. */
    public static Activity launcher() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The next activity the app started (from any context), or null. */
    public static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Creates and resumes the activity the app just started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openStarted() throws ClassNotFoundException {
        Intent intent = started();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A 60x40 PNG in one colour, in the cache folder. */
    public static File png(Context context, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), "photo_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static ReactInstanceManager manager() {
        return ReactNativeManager.getInstance().getReactInstanceManager(app(), null);
    }

    public static BackFromRNModule module() {
        for (NativeModule module : manager().getNativeModules()) {
            if (module instanceof BackFromRNModule) {
                return (BackFromRNModule) module;
            }
        }
        throw new AssertionError("MMViewController not registered");
    }

    /** Finishes the activities and drops the RN instance an earlier test left behind. */
    public static void reset() {
        ActivityStack.getInstance().finishAll();
        try {
            ReactNativeManager.getInstance().release();
        } catch (NullPointerException notBuilt) {
            // release() only works after a build
        }
    }
}
