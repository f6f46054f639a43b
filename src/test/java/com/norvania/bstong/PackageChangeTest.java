/*
 * Checks the manifest receiver for package install and removal: what it logs under the TCAgent tag
 * and how an open main grid updates. deliver resolves the receiver through the package manager and
 * invokes it directly, while the grid test sends a package-added broadcast to a live MainActivity.
 * setUp clears the logs so each test counts only its own entries.
 */
package com.norvania.bstong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.norvania.bstong.ui.activity.MainActivity;
import com.norvania.library.views.tab.FragmentPagerTabGroup;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        ShadowLog.clear();
    }

    /**
     * Robolectric registers manifest receivers without their data schemes, so package broadcasts
     * reach them only this way: resolved from the manifest, then delivered as Android does.
     */
    private static void deliver(String action, String packageName) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        List<ResolveInfo> receivers = TestSupport.app().getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one manifest receiver must match, or the test fails here rather than delivering
        // to the wrong one.
        assertEquals(1, receivers.size());
        // A new instance comes from the no-argument constructor, and onReceive runs on the calling
        // thread.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
                .getDeclaredConstructor().newInstance();
        receiver.onReceive(TestSupport.app(), intent);
    }

    @Test
    public void theReceiverReportsInstallAndRemovalOfKnownPackagesOnly() throws Exception {
        deliver(Intent.ACTION_PACKAGE_ADDED, "com.sample.takeout");
        deliver(Intent.ACTION_PACKAGE_REMOVED, "com.sample.takeout");
        deliver(Intent.ACTION_PACKAGE_ADDED, "com.sample.unknown");
        // The unknown package logs nothing, leaving just the install and the removal, each named
        // after the app.
        assertEquals(2, ShadowLog.getLogsForTag("TCAgent").size());
        assertEquals("onEvent 安装应用 外卖助手", ShadowLog.getLogsForTag("TCAgent").get(0).msg);
        assertEquals("onEvent 卸载应用 外卖助手", ShadowLog.getLogsForTag("TCAgent").get(1).msg);
    }

    @Test
    public void theGridRefreshesWhenAPackageIsAdded() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentPagerTabGroup pager = (FragmentPagerTabGroup) main.findViewById(R.id.fragment_main_pager);
        pager.setCurrentTab(1);
        TestSupport.idle();
        GridView grid = (GridView) pager.getFragment(1).getView().findViewById(R.id.gridView);
        // Before the install, the first cell of the second page is masked as not installed.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.mask_layout).getVisibility());

        MainScreenTest.installApp("com.sample.takeout");
        AppDetailTest.sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.sample.takeout");
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.mask_layout).getVisibility());
        // After the broadcast the same cell view is unmasked and accepts a long press.
        assertTrue(grid.getChildAt(0).performLongClick());
    }
}
