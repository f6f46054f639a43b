/*
 * Runs real downloads against ApkServer through AppDetailActivity and DownloadManager, checking
 * the screens, the stored state, the finished file and the installer intent. Each test starts from
 * TestSupport.reset with the tenth configured column pointed at the server's /app.apk, and expects
 * the result at DOWNLOAD_DIR plus the URL's hashCode plus .apk. Holding the server stops a
 * download at exactly half of the 65536-byte body, which lets tests act mid-download. Other tests
 * cover resuming with a Range request, an unknown length, an existing file, each failure message
 * and the mobile network prompt.
 */
package com.norvania.bstong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.norvania.bstong.bean.Column;
import com.norvania.bstong.constants.Constant;
import com.norvania.bstong.download.DownloadManager;
import com.norvania.bstong.ui.activity.AppDetailActivity;
import com.norvania.bstong.ui.activity.DialogActivity;
import com.norvania.bstong.ui.activity.MainActivity;
import com.norvania.bstong.utils.SharedPreferencesUtil;
import com.norvania.library.views.tab.FragmentPagerTabGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private ApkServer mServer;
    private Column mApp;
    private File mFile;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        mServer = new ApkServer();
        mApp = Constant.columns.get(9);
        mApp.setUrl(mServer.url("/app.apk"));
        // The name comes from the URL's hashCode, so any test that changes the URL must rebuild
        // mFile, as the unknown-length test does.
        mFile = new File(Constant.DOWNLOAD_DIR + mApp.getUrl().hashCode() + ".apk");
    }

    @After
    public void tearDown() {
        // close releases any hold before stopping, so a server thread waiting halfway does not
        // linger.
        mServer.close();
    }

    private AppDetailActivity openDetails() {
        Intent intent = new Intent(TestSupport.app(), AppDetailActivity.class).putExtra("app_bean", mApp);
        return Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
    }

    /**
     * Starts the download from the details screen and waits until the held server sent half.
     */
    private AppDetailActivity downloadHalfway() throws Exception {
        AppDetailActivity details = openDetails();
        // Holding before the click makes the server stop after 32768 of 65536 bytes, which the
        // screen shows as 50%.
        mServer.hold();
        details.findViewById(R.id.btn_action).performClick();
        TestSupport.waitFor(() -> text(details, R.id.tv_progress).equals("下载中(50%)"));
        return details;
    }

    private static String text(AppDetailActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private void assertInstallerOpened() throws Exception {
        Intent install = MainScreenTest.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(mFile.getPath(), install.getData().getPath());
        // The whole file must match BODY byte for byte, which catches any lost, repeated or
        // shifted chunk.
        assertArrayEquals(ApkServer.BODY, Files.readAllBytes(mFile.toPath()));
    }

    @Test
    public void downloadShowsProgressOnTheButtonAndTheGridThenOpensTheInstaller() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentPagerTabGroup pager = (FragmentPagerTabGroup) main.findViewById(R.id.fragment_main_pager);
        // setCurrentTab attaches the tab's fragment at once, so getView below is not null.
        pager.setCurrentTab(1);
        TestSupport.idle();
        // Grid labels are tagged with their app's URL, which is how the test finds this app's
        // label.
        TextView label = (TextView) pager.getFragment(1).getView().findViewWithTag(mApp.getUrl());
        AppDetailActivity details = downloadHalfway();
        assertEquals("50%", label.getText().toString());

        mServer.release();
        TestSupport.waitFor(mFile::exists);
        assertInstallerOpened();
        assertEquals("下载体验", text(details, R.id.btn_action));
        assertEquals("未安装", label.getText().toString());
        // Partial data lives in a .tmp sibling, as the resume test shows; none may remain once the
        // file is finished.
        assertFalse(new File(mFile.getPath() + ".tmp").exists());
        assertFalse(DownloadManager.getInstance().isDownloading(mApp.getUrl()));
    }

    @Test
    public void stopCancelsTheDownloadAndTheButtonReturns() throws Exception {
        AppDetailActivity details = downloadHalfway();

        details.findViewById(R.id.imgBtn_stop).performClick();
        // The button comes back at once, while the download thread is still blocked in its read.
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_action).getVisibility());
        assertEquals(DownloadManager.STATE_STOP, DownloadManager.getInstance().getDownloadState(mApp.getUrl()).state);
        // Releasing lets the blocked read return so the stopped download ends. The sleep and idle
        // give its failure time to reach the main thread before the test checks that no file and
        // no installer appeared.
        mServer.release();
        Thread.sleep(200);
        TestSupport.idle();
        assertFalse(mFile.exists());
        assertEquals(null, MainScreenTest.nextStarted());
    }

    @Test
    public void aPartialDownloadIsResumedWithRange() throws Exception {
        mFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(mFile.getPath() + ".tmp")) {
            // With 1000 bytes of partial data, the first request must ask for bytes=1000-. The
            // 64536 bytes returned must then complete the file to match BODY.
            out.write(ApkServer.BODY, 0, 1000);
        }
        DownloadManager.getInstance().startTask(TestSupport.app(), mApp.getUrl());
        TestSupport.waitFor(mFile::exists);
        assertEquals("bytes=1000-", mServer.ranges.get(0));
        assertInstallerOpened();
    }

    @Test
    public void aDownloadOfUnknownLengthCompletes() throws Exception {
        // The chunked path sends no length, so the client sees -1 and the total grows with the
        // bytes received.
        mApp.setUrl(mServer.url("/chunked.apk"));
        mFile = new File(Constant.DOWNLOAD_DIR + mApp.getUrl().hashCode() + ".apk");
        DownloadManager.getInstance().startTask(TestSupport.app(), mApp.getUrl());
        TestSupport.waitFor(mFile::exists);
        assertInstallerOpened();
    }

    @Test
    public void anAlreadyDownloadedFileOpensTheInstallerAtOnce() throws Exception {
        mFile.getParentFile().mkdirs();
        Files.write(mFile.toPath(), ApkServer.BODY);
        openDetails().findViewById(R.id.btn_action).performClick();
        assertInstallerOpened();
        // A complete file skips the network, so the server saw no request at all.
        assertTrue(mServer.ranges.isEmpty());
    }

    private String failure() throws Exception {
        AppDetailActivity details = openDetails();
        ShadowToast.reset();
        details.findViewById(R.id.btn_action).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Every failure must leave the button showing its idle label.
        assertEquals("下载体验", text(details, R.id.btn_action));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void eachFailureEndsInItsMessage() throws Exception {
        // Each case keeps the changes made by the ones before it, so the SD card check must win
        // over the missing path and the network state still in place.
        mApp.setUrl("");
        assertEquals("下载地址有误", failure());

        mApp.setUrl(mServer.url("/missing.apk"));
        // The server answers 404 for this path, which must end in the network message.
        assertEquals("网络异常，请检查网络后重试", failure());

        TestSupport.network(-1);
        assertEquals("网络异常，请检查网络后重试", failure());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("未检测到SD卡", failure());
    }

    @Test
    public void onMobileNetworkThePromptCancelsOrDownloadsThisTimeOrAlways() throws Exception {
        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        AppDetailActivity details = openDetails();
        View button = details.findViewById(R.id.btn_action);

        button.performClick();
        // Cancelling the prompt must neither create a task nor reach the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals(null, DownloadManager.getInstance().getDownloadState(mApp.getUrl()));
        assertTrue(mServer.ranges.isEmpty());

        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_this_time).performClick();
        TestSupport.waitFor(mFile::exists);
        // Downloading this time only leaves the stored preference off.
        assertFalse(SharedPreferencesUtil.isEnableMobleDownload(details));

        // Deleting the file lets the next wait see a new download finish.
        mFile.delete();
        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_alway).performClick();
        TestSupport.waitFor(mFile::exists);
        assertTrue(SharedPreferencesUtil.isEnableMobleDownload(details));
        // The first broadcast recorded must be the setting change carrying true.
        Intent broadcast = shadowOf(TestSupport.app()).getBroadcastIntents().get(0);
        assertEquals(Constant.ACTION_CHANGE_DOWNLOAD_SETTING, broadcast.getAction());
        assertTrue(broadcast.getBooleanExtra(Constant.INTENT_KEY_MOBLE_DOWNLOAD, false));

        mFile.delete();
        ShadowDialog.reset();
        button.performClick();
        // With the preference now on, a click downloads without any prompt.
        assertEquals(null, ShadowDialog.getLatestDialog());
        TestSupport.waitFor(mFile::exists);
    }

    @Test
    public void turningMobileWhileDownloadingStopsAndAsksWhetherToGoOn() throws Exception {
        AppDetailActivity details = downloadHalfway();

        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        // The connectivity broadcast makes the app notice the switch: the download stops, the
        // button resets and DialogActivity is started to ask.
        TestSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle();
        assertEquals("下载体验", text(details, R.id.btn_action));
        Intent ask = MainScreenTest.nextStarted();
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());

        DialogActivity cancel = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(cancel.isFinishing());
        // Cancelling finishes the dialog but leaves the task stopped.
        assertEquals(DownloadManager.STATE_STOP, DownloadManager.getInstance().getDownloadState(mApp.getUrl()).state);

        // After release, the stopped request's pending read can return. The resume below asks for
        // bytes=32768-, so the partial file kept exactly the 32768 bytes sent before the hold.
        mServer.release();
        DialogActivity always = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_alway).performClick();
        assertTrue(always.isFinishing());
        assertTrue(SharedPreferencesUtil.isEnableMobleDownload(details));
        TestSupport.waitFor(mFile::exists);
        // Index 1 is the resume request; index 0 was the first download.
        assertEquals("bytes=32768-", mServer.ranges.get(1));
        assertArrayEquals(ApkServer.BODY, Files.readAllBytes(mFile.toPath()));
    }
}
