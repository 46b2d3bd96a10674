/*
 * Launches RNManagerActivity through the RnHost helper for each route id and checks which React
 * page it mounts. It also checks how pages sit on ActivityStack and how pages and
 * ReactNativeManager let go of their root views. RnHost is reset before and after every test so no
 * instance or started page carries over.
 */
package com.wellarix.bodyfatscale.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.wellarix.bodyfatscale.rn.RnHost;
import com.wellarix.bodyfatscale.util.ActivityStack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** RN pages 1-8 open in RNManagerActivity; back goes through the RN host to the activity. */
@RunWith(RobolectricTestRunner.class)
public class RNManagerActivityTest {

    /**
     * Page names for route ids 1 to 8, in order; ids 0 and 9 mount nothing.
     */
    private static final String[] ROUTES = {"EditUserInfo", "Settings", "IntegralDetail", "DetailedReport",
            "WeightRecording", "HistoricalRecordChart", "NewUserInfo", "BodySize"};

    @Before
    public void setUp() {
        RnHost.reset();
    }

    @After
    public void tearDown() {
        RnHost.reset();
    }

    @Test
    public void routesOpenTheirPagesAndBackClosesThroughTheHost() throws Exception {
        android.app.Activity launcher = RnHost.launcher();
        // Ids 0 and 9 lie just outside the valid range on each side.
        for (int route = 0; route <= 9; route++) {
            RNManagerActivity.launchWithId(launcher, route, "id" + route);
            RNManagerActivity activity = RnHost.openStarted();
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (route == 0 || route == 9) {
                assertEquals(0, content.getChildCount());
            } else {
                ReactRootView root = (ReactRootView) content.getChildAt(0);
                assertEquals(ROUTES[route - 1], ((TextView) root.getChildAt(0)).getText().toString());
            }
            // Repeated lookups return one shared instance manager.
            assertSame(RnHost.manager(), RnHost.manager());
            assertSame(activity, ActivityStack.getInstance().peek());

            // Back passes through the React host and ends with the activity finishing and leaving
            // the top of the stack.
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            assertNotSame(activity, ActivityStack.getInstance().peek());
        }
    }

    @Test
    public void closedPageDetachesItsRootViewFromTheSharedInstance() {
        RNManagerActivity.launch(RnHost.launcher(), 2);
        ActivityController<RNManagerActivity> page = Robolectric.buildActivity(RNManagerActivity.class, RnHost.started()).setup();
        ReactRootView root = (ReactRootView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        ReactInstanceManager manager = RnHost.manager();
        assertTrue(manager.getAttachedRootViews().contains(root));
        // The shared manager outlives the page, so destroying the page must detach its root view
        // from it.
        page.pause().stop().destroy();
        assertFalse(manager.getAttachedRootViews().contains(root));
    }

    @Test
    public void releaseDestroysTheInstanceAndUnmountsItsPreloadView() {
        ReactInstanceManager old = ReactNativeManager.getInstance().getReactInstanceManager(RnHost.app(), RnHost.launcher());
        // One root view is already attached before any page opens.
        assertEquals(1, old.getAttachedRootViews().size());
        ReactNativeManager.getInstance().release();
        // After release, no React context and no attached root views remain.
        assertNull(old.getCurrentReactContext());
        assertTrue(old.getAttachedRootViews().isEmpty());
    }
}
