/*
 * Drives the app's update flow from an RN page through BackFromRNModule. checkVersion() asks the
 * fake server for a version, and a newer one leads to an UpdateService start carrying an
 * ApkUpdateInfo. Robolectric only records service starts, so runStartedService() builds the
 * service, runs its command and waits until the "downloading" preference drops back to false. The
 * tests then read the progress notification, the APK file and the dialog that was left behind.
 */
package com.wellarix.bodyfatscale.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.entity.net.ApkUpdateInfo;
import com.wellarix.bodyfatscale.module.rn.RNManagerActivity;
import com.wellarix.bodyfatscale.rn.BackFromRNModule;
import com.wellarix.bodyfatscale.rn.RnHost;
import com.wellarix.bodyfatscale.storage.PreferenceHelper;
import com.wellarix.bodyfatscale.testutil.ServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The settings page's version check, the APK download with progress, install dialog or failure. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    /**
     * A preference flag that is true while a download is pending; downloading() reads it with
     * false as the default.
     */
    private static final String STATE_KEY = "save_down_apk_state_key";

    @Rule
    public ServerRule serverRule = new ServerRule();

    private RNManagerActivity page;
    private BackFromRNModule module;

    @Before
    public void setUp() throws Exception {
        RnHost.reset();
        // Launches the RN page from a plain activity, then creates and resumes the activity that
        // launch started.
        RNManagerActivity.launch(RnHost.launcher(), 2);
        page = RnHost.openStarted();
        module = RnHost.module();
    }

    @After
    public void tearDown() {
        RnHost.reset();
    }

    private boolean downloading() {
        return (boolean) PreferenceHelper.getDefault(page, STATE_KEY, false);
    }

    /** Runs the UpdateService the app started until its download ends. */
    private UpdateService runStartedService() throws Exception {
        // Consumes the queued start intent, so each call handles one service start; it also
        // requires the flag to be already set before the service runs.
        Intent intent = shadowOf(RnHost.app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());
        assertTrue(downloading());
        // startCommand(0, 1) passes flags 0 and start id 1. The wait then lasts until the service
        // clears the flag, whether the download succeeded or failed.
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
        ServerRule.waitFor(() -> !downloading());
        return service;
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        // The update notification is looked up under id 0.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void newerVersionIsDownloadedWithProgressThenOffersInstall() throws Exception {
        module.checkVersion();
        // peek rather than get, so the intent stays queued for runStartedService() to take.
        ServerRule.waitFor(() -> shadowOf(RnHost.app()).peekNextStartedService() != null);
        Intent intent = shadowOf(RnHost.app()).peekNextStartedService();
        assertEquals("2.0", ((ApkUpdateInfo) intent.getSerializableExtra("updateInfo")).version_name);
        UpdateService service = runStartedService();

        FrameLayout parent = new FrameLayout(page);
        // Inflates the notification's custom RemoteViews into a throwaway parent, so its percent
        // text and progress bar can be read as real views.
        android.view.View progress = notification().contentView.apply(page, parent);
        assertEquals("100%", ((TextView) progress.findViewById(R.id.notificationPercent)).getText().toString());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.notificationProgress)).getProgress());
        File apk = service.getApkFile("2.0");
        // Besides the name, the file must be at least 64 KiB long, which shows that the body was
        // written and not just an empty file created.
        assertTrue(apk.getName().endsWith("2.0.apk") && apk.length() >= 64 * 1024);
        Dialog install = ShadowDialog.getLatestDialog();
        assertTrue(install instanceof android.support.v7.app.AlertDialog && install.isShowing());
    }

    @Test
    public void versionNamesAreComparedPartByPart() throws Exception {
        // Parts are compared as numbers: "1.10" beats "1.9" because 10 > 9, although as strings it
        // sorts lower. "1.9.1" beats "1.9" because its extra part follows the same leading parts.
        shadowOf(page.getPackageManager()).getInternalMutablePackageInfo(page.getPackageName()).versionName = "1.9";
        for (String name : new String[]{"1.10", "1.9.1"}) {
            serverRule.server.setVersionName(name);
            module.checkVersion();
            ServerRule.waitFor(() -> shadowOf(RnHost.app()).peekNextStartedService() != null);
            assertEquals(name, ((ApkUpdateInfo) shadowOf(RnHost.app()).getNextStartedService()
                    .getSerializableExtra("updateInfo")).version_name);
            // Clears the flag the started download set; otherwise the next checkVersion() would
            // report a download in progress instead of starting one.
            PreferenceHelper.putDefault(page, STATE_KEY, false);
        }
    }

    @Test
    public void noNewerVersionRunningDownloadAndFailedDownload() throws Exception {
        serverRule.server.setVersionName("1.0");
        module.checkVersion();
        // Same version as installed: only the hint toast appears and no service is queued.
        ServerRule.waitFor(() -> page.getString(R.string.string_apk_hint).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RnHost.app()).getNextStartedService());

        // downloadApk sets the flag, so the checkVersion() that follows only toasts that a
        // download is running. The service then met is the one downloadApk queued for a file the
        // server lacks.
        module.downloadApk(serverRule.server.baseUrl() + "files/missing.apk");
        module.checkVersion();
        assertEquals(page.getString(R.string.string_process_download), ShadowToast.getTextOfLatestToast());
        runStartedService();
        assertEquals(page.getString(R.string.string_download_fail),
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A failed download shows the failure text in the notification and offers no install
        // dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
    }
}
