/*
 * Runs UpdateService against a local ApkServer and reads its notification from the shadow
 * NotificationManager by NOTIFCATION_ID. Each test starts the service with a download URL in the
 * intent. The tests check the progress text and the ongoing flag, where the APK is saved, and the
 * installer intent. They also check that the service stops itself after success, after a failed
 * download, for a URL that is not HTTP, and on a restart without an intent.
 */
package com.norvania.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.norvania.bstong.ApkServer;
import com.norvania.bstong.TestSupport;
import com.norvania.library.updater.UpdateService;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    private ApkServer mServer;
    private ShadowNotificationManager mNotifications;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mServer = new ApkServer();
        mNotifications = shadowOf((NotificationManager) TestSupport.app()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    private UpdateService start(String url) {
        Intent intent = new Intent(TestSupport.app(), UpdateService.class).putExtra(UpdateService.INTENT_DOWNLOAD_URL, url);
        // create followed by startCommand(0, 1) calls onStartCommand with flags 0 and startId 1,
        // as the system would after startService.
        return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
    }

    private Notification notification() {
        return mNotifications.getNotification(UpdateService.NOTIFCATION_ID);
    }

    private String notificationText() {
        // String.valueOf turns a missing text into "null" instead of throwing, so the text
        // comparison inside waitFor just fails and polling goes on.
        return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void downloadsUnderAnOngoingNotificationThenOpensTheInstaller() throws Exception {
        mServer.hold();
        String url = mServer.url("/app.apk");
        UpdateService service = start(url);
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away while the download
        // runs.
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The held server stops half way, so the text settles on 50% and the progress extra reads
        // 50.
        TestSupport.waitFor(() -> notificationText().equals("下载中  50%"));
        assertEquals(50, notification().extras.getInt(Notification.EXTRA_PROGRESS));
        mServer.release();
        // Once the server releases and the download completes, the notification is cancelled,
        // which the test waits for.
        TestSupport.waitFor(() -> notification() == null);

        // saved in the app's own folder, not the shared storage root
        File file = new File(TestSupport.app().getExternalFilesDir(null), url.hashCode() + ".apk");
        Intent install = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file name is url.hashCode() plus ".apk", so a given URL always maps to the same
        // file.
        assertEquals(file.getPath(), install.getData().getPath());
        assertArrayEquals(ApkServer.BODY, Files.readAllBytes(file.toPath()));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aFailedDownloadLeavesTheFailedTextAndStopsTheService() throws Exception {
        UpdateService service = start(mServer.url("/missing.apk"));
        TestSupport.waitFor(() -> notificationText().equals("下载失败"));
        // For a path the server does not serve, the notification stays with the failed text but
        // loses the ongoing flag, so the user can dismiss it.
        assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aUrlThatIsNotHttpStopsTheService() {
        UpdateService service = start("ftp://127.0.0.1/app.apk");
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The non-HTTP URL is rejected before any notification is posted.
        assertNull(notification());
    }

    @Test
    public void aRestartWithoutAnIntentStopsTheService() {
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // onStartCommand is called directly with a null intent, which is what the system passes
        // when it restarts a sticky service.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(notification());
    }
}
