package com.wellarix.bodyfatscale.testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellarix.bodyfatscale.api.ApiClient;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import server.AppServer;

/** Starts the server stand-in on a free loopback port and points the app at it for one test. */
public class ServerRule extends ExternalResource {

    public AppServer server;

    @Override
    protected void before() throws Throwable {
        // Set only after start, since the base URL and its port are known once the server runs.
        server = AppServer.start(0);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
    }

    @Override
    protected void after() {
        // Cleared first so a later test never picks up a stopped server's address.
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's requests run on io threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Callbacks the io threads post to the main looper run here, when the test idles it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }
}
