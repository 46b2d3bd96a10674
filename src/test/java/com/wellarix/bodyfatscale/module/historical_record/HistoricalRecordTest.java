/*
 * Runs HistoricalRecordActivity against ServerRule's server. Each test creates an account, adds
 * measurements whose weights count up from 50, stores the uid and opens the screen. The list shows
 * the newest record first, in pages of ten. The tests refresh with a synthetic pull gesture, load
 * more by scrolling to the end and delete through the row's confirm dialog, polling row counts
 * because results arrive asynchronously. The server is stopped, or the base URL is pointed at a
 * closed port, to check that failures show the network-error toast and keep what was loaded.
 */
package com.wellarix.bodyfatscale.module.historical_record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.api.ApiClient;
import com.wellarix.bodyfatscale.entity.net.HistoricalRecordBean;
import com.wellarix.bodyfatscale.module.historical_record.adapter.HistoricalRecordAdapter;
import com.wellarix.bodyfatscale.module.rn.RNManagerActivity;
import com.wellarix.bodyfatscale.storage.PreferenceHelper;
import com.wellarix.bodyfatscale.testutil.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoricalRecordTest {

    @Rule
    public ServerRule rule = new ServerRule();

    private HistoricalRecordActivity activity;
    private RecyclerView list;
    private SmartRefreshLayout refreshLayout;
    private String uid;

    /**
     * Record i gets weight 50 + i, so with 25 records the newest is 74 and the oldest 50.
     */
    private void open(int records) {
        uid = rule.server.addAccount("13800000001", "123456");
        for (int i = 0; i < records; i++) {
            rule.server.addMeasurement(uid, String.valueOf(50 + i), "20.0", "18.0");
        }
        // Set before the activity is built, since the screen loads that user's records.
        PreferenceHelper.putDefault(RuntimeEnvironment.getApplication(), "UID", uid);
        activity = Robolectric.buildActivity(HistoricalRecordActivity.class).setup().get();
        list = activity.findViewById(R.id.recycler_view);
        refreshLayout = activity.findViewById(R.id.refreshLayout);
    }

    private List<HistoricalRecordBean> rows() {
        HistoricalRecordAdapter adapter = (HistoricalRecordAdapter) list.getAdapter();
        // Before the first page arrives there may be no adapter, which counts as zero rows.
        return adapter == null ? new ArrayList<HistoricalRecordBean>() : adapter.getItems();
    }

    private void waitRows(final int count) throws Exception {
        ServerRule.waitFor(() -> rows().size() == count);
        // The extra 100 ms of main-looper time lets the list bind the new rows before tests look
        // up their views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A finger dragging down over the list, as a pull to refresh. */
    private void pull() {
        long down = SystemClock.uptimeMillis();
        // Eleven events 40 px apart: DOWN at y 20, MOVE from 60 to 380 and UP at 420, each timed y
        // ms after the down.
        for (int y = 20; y <= 420; y += 40) {
            int action = y == 20 ? MotionEvent.ACTION_DOWN : y == 420 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + y, action, 100, y, 0);
            refreshLayout.dispatchTouchEvent(event);
            event.recycle();
        }
        // One second of looper time lets the layout act on the released pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Scrolls up a little, then down to the list's end. */
    private void scrollToEnd() {
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T rowView(int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // first make sure the row is on screen.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void confirmDelete(int position) {
        // Taps the row's delete button, then confirms in the dialog it opens.
        rowView(position, R.id.ib_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The empty view's text once the switcher shows it, else null. */
    private String emptyText() {
        // Child 1 of the switcher is the empty view; any other child means the list is showing.
        if (((ViewSwitcher) activity.findViewById(R.id.view_switcher)).getDisplayedChild() != 1) {
            return null;
        }
        return ((TextView) activity.findViewById(R.id.tv_empty)).getText().toString();
    }

    private void waitToast(final int count) throws Exception {
        // Waits for a toast beyond the count seen before, then requires it to carry the
        // network-error text.
        ServerRule.waitFor(() -> ShadowToast.shownToastCount() > count);
        assertEquals(activity.getString(R.string.string_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesRefreshLoadMoreDeleteAndOpen() throws Exception {
        open(25);
        waitRows(10);
        // Newest first: the top row is the 74 kg record.
        assertTrue(((TextView) rowView(0, R.id.tv_weight)).getText().toString().startsWith("74"));

        String deleted = rows().get(0).getId();
        confirmDelete(0);
        waitRows(9);
        // The deleted top row leaves the list, and the next record moves up.
        assertFalse(deleted.equals(rows().get(0).getId()));

        String added = rule.server.addMeasurement(uid, "80", "22.0", "20.0");
        pull();
        // The refresh reloads the first page, so the new record leads, the page is back to ten
        // rows and 73 is second because 74 was deleted.
        ServerRule.waitFor(() -> rows().get(0).getId().equals(added));
        assertEquals(10, rows().size());
        assertEquals("73", rows().get(1).getWeight());
        assertFalse(refreshLayout.isRefreshing());

        scrollToEnd();
        // Each scroll to the end loads one more page: 10, then 20, then the last 5 for 25, which
        // is 24 old records plus the added one.
        waitRows(20);
        scrollToEnd();
        waitRows(25);
        scrollToEnd();
        // The layout keeps its no-more-data flag in a private field, which is read by reflection
        // to know that paging has stopped.
        Field finished = SmartRefreshLayout.class.getDeclaredField("loadmoreFinished");
        finished.setAccessible(true);
        ServerRule.waitFor(() -> finished.getBoolean(refreshLayout));
        rule.server.stop();
        int toasts = ShadowToast.shownToastCount();
        scrollToEnd();
        // Real time passes so that a request on another thread could fail and toast; with the
        // server stopped, no new toast shows that no request went out.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no request after the last page", toasts, ShadowToast.shownToastCount());
        assertEquals(25, rows().size());

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Tapping the top row opens the record screen with route 4 and that record's id.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RNManagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("route_key", 0));
        assertEquals(added, started.getStringExtra("ID_KEY"));
    }

    @Test
    public void emptyFirstPageAndLastRowDeleted() throws Exception {
        open(0);
        String noData = activity.getString(R.string.string_no_data_is_available);
        // With no records, the empty view shows the no-data text.
        ServerRule.waitFor(() -> noData.equals(emptyText()));

        rule.server.addMeasurement(uid, "60", "20.0", "18.0");
        // A fresh activity is built to see the added record, since nothing triggers a refresh
        // here.
        activity = Robolectric.buildActivity(HistoricalRecordActivity.class).setup().get();
        list = activity.findViewById(R.id.recycler_view);
        waitRows(1);
        assertEquals(null, emptyText());
        // Deleting the only row switches back to the empty view.
        confirmDelete(0);
        waitRows(0);
        assertEquals(noData, emptyText());
    }

    @Test
    public void failedLoadMoreIsRetriedWithTheSamePage() throws Exception {
        open(25);
        waitRows(10);
        String up = System.getProperty(ApiClient.BASE_URL_PROPERTY);
        // Port 1 on the loopback address refuses connections, so the next page request fails; the
        // change takes effect on that request.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        scrollToEnd();
        waitToast(0);
        // With the URL restored, the retry must fetch the same second page: rows 0 to 19 run from
        // 74 down to 55 with nothing skipped or repeated.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, up);
        scrollToEnd();
        waitRows(20);
        for (int i = 0; i < 20; i++) {
            assertEquals(String.valueOf(74 - i), rows().get(i).getWeight());
        }
    }

    @Test
    public void serverDownOnRefreshLoadMoreAndFirstLoad() throws Exception {
        open(15);
        waitRows(10);
        rule.server.stop();
        // A failed refresh toasts, stops the refresh indicator and keeps the ten loaded rows.
        pull();
        waitToast(0);
        assertFalse(refreshLayout.isRefreshing());
        assertEquals(10, rows().size());

        // Two failed load-mores in a row each toast and add no rows.
        for (int i = 0; i < 2; i++) {
            int toasts = ShadowToast.shownToastCount();
            scrollToEnd();
            waitToast(toasts);
            assertEquals(10, rows().size());
        }

        int toasts = ShadowToast.shownToastCount();
        // A new screen whose first load fails also toasts, and shows the empty view with blank
        // text instead of the no-data text.
        activity = Robolectric.buildActivity(HistoricalRecordActivity.class).setup().get();
        waitToast(toasts);
        assertEquals("", emptyText());
    }
}
