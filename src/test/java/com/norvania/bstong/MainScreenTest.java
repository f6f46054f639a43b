/*
 * Exercises the main grid screen: its pager of grid pages and dot indicator, page logs under the
 * TCAgent tag, the search and setting buttons, double back to exit, and taps and long presses on
 * links, folders and apps. setUp resets the shared state, registers one launchable package, builds
 * the activity and idles, so grid cells already reflect which apps are installed. Started
 * activities are not run; nextStarted pops each intent the application recorded and returns null
 * when there is none. installApp and nextStarted are static so that other test classes can reuse
 * them.
 */
package com.norvania.bstong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvania.bstong.bean.Column;
import com.norvania.bstong.constants.Constant;
import com.norvania.bstong.ui.activity.AppDetailActivity;
import com.norvania.bstong.ui.activity.FolderActivity;
import com.norvania.bstong.ui.activity.MainActivity;
import com.norvania.bstong.ui.activity.SearchActivity;
import com.norvania.bstong.ui.activity.SettingActivity;
import com.norvania.library.views.tab.FragmentPagerTabGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity mActivity;
    private FragmentPagerTabGroup mPager;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The package is registered before the activity is built, so the second page shows it as
        // installed from the start.
        installApp("com.sample.house");
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mPager = (FragmentPagerTabGroup) mActivity.findViewById(R.id.fragment_main_pager);
        TestSupport.idle();
    }

    /**
     * Registers both the package and a launcher activity with a MAIN/LAUNCHER filter, so the
     * package manager can resolve a launch intent for it; the activity name is the package plus
     * ".Main".
     */
    static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(TestSupport.app().getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(TestSupport.app().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(TestSupport.app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    static Intent nextStarted() {
        return shadowOf(TestSupport.app()).getNextStartedActivity();
    }

    /**
     * Switches to the page and idles before reading, since the page's fragment view and grid
     * children may not exist until then; position counts the grid's attached children.
     */
    private View gridItem(int page, int position) {
        mPager.setCurrentTab(page);
        TestSupport.idle();
        GridView grid = (GridView) mPager.getFragment(page).getView().findViewById(R.id.gridView);
        return grid.getChildAt(position);
    }

    /**
     * Returns the drawable resource the indicator dot was created from, which tells the selected
     * dot from the normal ones.
     */
    private int dot(int index) {
        LinearLayout points = (LinearLayout) mActivity.findViewById(R.id.pointLayout);
        return shadowOf(((ImageView) points.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void swipingMovesTheDotAndThePageTracking() {
        // Two dots mean two pages, and the first starts selected.
        assertEquals(2, ((LinearLayout) mActivity.findViewById(R.id.pointLayout)).getChildCount());
        assertEquals(R.drawable.sider_selected, dot(0));
        assertEquals("onPageStart MainPage 0", lastLog());
        ShadowLog.clear();

        mPager.setCurrentItem(1);
        TestSupport.idle();
        assertEquals(R.drawable.sider_normal, dot(0));
        assertEquals(R.drawable.sider_selected, dot(1));
        // The old page's end is logged before the new page's start.
        assertEquals("onPageEnd MainPage 0", ShadowLog.getLogsForTag("TCAgent").get(0).msg);
        assertEquals("onPageStart MainPage 1", ShadowLog.getLogsForTag("TCAgent").get(1).msg);
        // the last page holds the four entries left over from the first nine
        assertEquals(4, ((GridView) mPager.getFragment(1).getView().findViewById(R.id.gridView)).getCount());
    }

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TCAgent");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void withThreePagesSwipingToTheLastAndBackKeepsEveryPage() {
        // Duplicating the first six of the thirteen columns gives nineteen, which fills three
        // pages of nine, nine and one; a new activity is built because the one from setUp was laid
        // out from thirteen.
        Constant.columns.addAll(new ArrayList<Column>(Constant.columns.subList(0, 6)));
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mPager = (FragmentPagerTabGroup) mActivity.findViewById(R.id.fragment_main_pager);
        // Jumping to the last page and straight back without animation must leave the first page's
        // grid with all nine cells and the same first entry.
        mPager.setCurrentItem(2, false);
        mPager.setCurrentItem(0, false);
        TestSupport.idle();
        GridView grid = (GridView) mPager.getFragment(0).getView().findViewById(R.id.gridView);
        assertEquals(9, grid.getChildCount());
        assertEquals("天气预报", ((TextView) grid.getChildAt(0).findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void searchAndSettingButtonsOpenTheirScreens() {
        mActivity.findViewById(R.id.search).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        mActivity.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private void pressBack() {
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() {
        pressBack();
        // The first press only shows the toast; a second press within three seconds finishes the
        // screen.
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.isFinishing());
        pressBack();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void backPressesMoreThanThreeSecondsApartStay() {
        pressBack();
        // Advancing the main looper's clock by three seconds lets the first press lapse, so the
        // second press counts as a new first press.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        pressBack();
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void tappingAWebLinkOpensTheBrowser() {
        assertEquals(View.GONE, gridItem(0, 0).findViewById(R.id.mask_layout).getVisibility());
        gridItem(0, 0).performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://weather.sample.test/", intent.getDataString());
    }

    @Test
    public void tappingAFolderOpensItsEntries() {
        // The ninth cell of the first page is a folder, and its intent is then used to build the
        // folder screen as the system would.
        gridItem(0, 8).performClick();
        Intent intent = nextStarted();
        assertEquals(FolderActivity.class.getName(), intent.getComponent().getClassName());
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
        assertEquals("出行", ((TextView) folder.findViewById(R.id.tv_title)).getText().toString());
        GridView grid = (GridView) folder.findViewById(R.id.folder_grid);
        assertEquals(4, grid.getCount());
        assertEquals("旅行攻略", ((TextView) grid.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        folder.findViewById(R.id.btn_back).performClick();
        assertTrue(folder.isFinishing());
    }

    @Test
    public void tappingAnAppLaunchesItOrOpensItsDetails() {
        View notInstalled = gridItem(1, 0);
        // The mask and the not-installed label mark an app whose package is absent; tapping it
        // opens the details screen with the Column passed as the app_bean extra.
        assertEquals(View.VISIBLE, notInstalled.findViewById(R.id.mask_layout).getVisibility());
        assertEquals("未安装", ((TextView) notInstalled.findViewById(R.id.tv_app_state)).getText().toString());
        notInstalled.performClick();
        Intent details = nextStarted();
        assertEquals(AppDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("外卖助手", ((Column) details.getSerializableExtra("app_bean")).getName());

        View installed = gridItem(1, 1);
        assertEquals(View.GONE, installed.findViewById(R.id.mask_layout).getVisibility());
        // Tapping the installed app starts an activity in its own package, resolved through the
        // filter installApp registered.
        installed.performClick();
        assertEquals("com.sample.house", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void longPressOnAnInstalledAppOffersDetailsUninstallAndClose() {
        View installed = gridItem(1, 1);
        // A long press on an app that is not installed is not handled, so no dialog appears.
        assertFalse(gridItem(1, 0).performLongClick());

        assertTrue(installed.performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("房产资讯", ((TextView) dialog.findViewById(R.id.tv_app_name)).getText().toString());
        // dark text on the white dialog
        assertTrue(Color.green(((TextView) dialog.findViewById(R.id.tv_app_name)).getCurrentTextColor()) < 0x60);
        assertEquals("12.3M", ((TextView) dialog.findViewById(R.id.tv_app_size)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.icon_app)).getDrawable());
        // The rating stars are selected up to the third and not from the fourth.
        assertTrue(dialog.findViewById(R.id.icon_star_3).isSelected());
        assertFalse(dialog.findViewById(R.id.icon_star_4).isSelected());
        dialog.findViewById(R.id.tv_app_detail).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(AppDetailActivity.class.getName(), nextStarted().getComponent().getClassName());

        installed.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_uninstall).performClick();
        Intent uninstall = nextStarted();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // Uninstall asks the system to delete the package through a package: URI.
        assertEquals("package:com.sample.house", uninstall.getDataString());

        installed.performLongClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
        // Close starts nothing, so no started intent is queued.
        assertEquals(null, nextStarted());

        // the installed app's cell, recycled for the folder, offers no options
        GridView apps = (GridView) installed.getParent();
        // A fresh cell is built for the installed app, which handles long presses, and then passed
        // back as the convert view for the folder at position 8 of the first page's adapter.
        View cell = apps.getAdapter().getView(1, null, apps);
        gridItem(0, 0);
        GridView links = (GridView) mPager.getFragment(0).getView().findViewById(R.id.gridView);
        links.getAdapter().getView(8, cell, links);
        // Adding the cell to a parent puts it in a view hierarchy before the long press is tried.
        new FrameLayout(mActivity).addView(cell);
        assertFalse(cell.performLongClick());
    }
}
