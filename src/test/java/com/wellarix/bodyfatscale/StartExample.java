package com.wellarix.bodyfatscale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import server.AppServer;

/**
 * The start command's host (README): starts the server stand-in, points the app at it, launches the
 * manifest's launcher activity under Robolectric and saves what it shows to target/start.png.
 * Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    /**
     * The class's NATIVE graphics mode is what lets root.draw put real pixels into the bitmap.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl reports the one chosen.
        AppServer server = AppServer.start(0);
        // Set before the activity is built, so the launch already uses this server.
        System.setProperty("bodyfatscale.baseUrl", server.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work the launch posted to the main looper before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // The decor view must be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; target/ must already exist.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("started " + launcher.getName() + " against " + server.baseUrl()
                + ", screen saved to target/start.png");
        server.stop();
    }
}
