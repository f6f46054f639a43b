/*
 * Exercises the Downloader from getInstance against a local ApkServer, and records each listener
 * callback as a short string in mEvents. setUp holds the server, queues one task, and waits until
 * the listener reports 50 percent. Each test therefore starts from a half-finished download with a
 * partial .tmp file on disk. The tests then change the task limit, delete the task, switch the
 * network, or check the speed text and path helpers.
 */
package com.norvania.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.norvania.bstong.ApkServer;
import com.norvania.bstong.TestSupport;
import com.norvania.bstong.download.abstractDownloadListener;
import com.norvania.library.downloader.Downloader;
import com.norvania.library.downloader.exception.Error;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    /**
     * A CopyOnWriteArrayList lets the listener append while the test thread iterates the list
     * inside waitFor, without a ConcurrentModificationException.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<String>();
    private ApkServer mServer;
    private Downloader mDownloader;
    private String mUrl;
    private File mTmp;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        mServer = new ApkServer();
        mUrl = mServer.url("/app.apk");
        mDownloader = Downloader.getInstance();
        mDownloader.setDownloadPath(TestSupport.app(), "apps");
        // The partial download is the target name plus .tmp under the download directory;
        // deleteTaskRemovesThePartialFile expects it to exist after setUp.
        mTmp = new File(mDownloader.getDownloadPath(TestSupport.app()) + "app.apk.tmp");
        mDownloader.registerListener(new abstractDownloadListener() {
            public void onTaskStart(Context context, String url, String path) {
            }

            public void onUpdateProgress(Context context, String url, String alias, float percent,
                    long completed, long total, float speed, long remaining) {
                // The percent is cut to an int, so a wait can match only whole values such as
                // "progress 50".
                mEvents.add("progress " + (int) percent);
            }

            public void onCompleted(Context context, String url, String alias, String path) {
                mEvents.add("completed " + path);
            }

            public void onTaskCancel(Context context, String url, long completed, String path) {
                mEvents.add("cancel");
            }

            public void onError(Context context, String url, int code, String message) {
                mEvents.add("error " + code);
            }

            public void onFileExist(Context context, String url, String path) {
                mEvents.add("exist");
            }
        });
        // While held, the server stops sending part way through the body, which keeps the task
        // running at 50 percent for every test.
        mServer.hold();
        mDownloader.addTask(TestSupport.app(), mUrl, "app.apk");
        TestSupport.waitFor(() -> mEvents.contains("progress 50"));
    }

    @After
    public void tearDown() {
        mServer.close();
        mDownloader.destory(TestSupport.app());
    }

    @Test
    public void setTaskLimitRestartsTheQueuedTasks() throws Exception {
        // A limit of 0 leaves the running task alone, so no cancel event appears yet.
        mDownloader.setTaskLimit(TestSupport.app(), 0);
        assertFalse(mEvents.contains("cancel"));

        mDownloader.setTaskLimit(TestSupport.app(), 1);
        // Raising the limit to 1 cancels the running task and starts it again, so one task is
        // still counted as downloading.
        assertTrue(mEvents.contains("cancel"));
        assertEquals(1, mDownloader.getDownloadingCount());
        mServer.release();
        // The path is built on the external storage root because setUp marked storage as mounted
        // and chose the folder "apps".
        String path = Environment.getExternalStorageDirectory() + "/apps/app.apk";
        TestSupport.waitFor(() -> mEvents.contains("completed " + path));
        // ranges.get(1) is the Range header of the second request: the restarted task resumes at
        // byte 32768, the part already held in the .tmp file, instead of fetching from the start.
        assertEquals("bytes=32768-", mServer.ranges.get(1));
        // The finished file has the full body length, so the resumed bytes were appended to the
        // partial data, not written in its place.
        assertEquals(ApkServer.BODY.length, new File(path).length());
        assertEquals(0, mDownloader.getDownloadingCount());
    }

    @Test
    public void deleteTaskRemovesThePartialFile() {
        assertTrue(mTmp.exists());
        mDownloader.deleteTask(TestSupport.app(), mUrl);
        assertFalse(mTmp.exists());
        assertEquals(0, mDownloader.getDownloadingCount());
    }

    @Test
    public void onlyWifiDownloadsFailOnAnotherNetwork() throws Exception {
        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        // With only-Wi-Fi set and a mobile network reported, the download ends with the
        // disconnected error code once the server releases, and no task is left counted.
        mDownloader.setDownloadOnlyWifi(true);
        mServer.release();
        TestSupport.waitFor(() -> mEvents.contains("error " + Error.ERROR_NETWORK_DISCONNECTED.code));
        assertEquals(0, mDownloader.getDownloadingCount());
    }

    @Test
    public void formatSpeedPicksTheUnit() {
        // Worked cases: 0 gives an empty string; 1024 still prints in bytes, so the unit changes
        // only above 1024; 1536 / 1024 = 1.50 KB/s; 3 MiB plus one byte rounds to 3.00 MB/s with
        // two decimals.
        assertEquals("", mDownloader.formatSpeed(0));
        assertEquals("1024.00 B/s", mDownloader.formatSpeed(1024));
        assertEquals("1.50 KB/s", mDownloader.formatSpeed(1536));
        assertEquals("3.00 MB/s", mDownloader.formatSpeed(3 * 1024 * 1024 + 1));
    }

    @Test
    public void withoutAnSdCardFilesGoToTheAppsOwnDirectory() {
        // With the SD card removed, the path falls back to the app's files directory plus "/", and
        // the folder name "apps" is not appended.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        mDownloader.setDownloadPath(TestSupport.app(), "apps");
        assertEquals(TestSupport.app().getFilesDir().getAbsolutePath() + "/",
                mDownloader.getDownloadPath(TestSupport.app()));
    }
}
