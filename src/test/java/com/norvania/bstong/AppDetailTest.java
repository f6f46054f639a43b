/*
 * Opens AppDetailActivity for the sample app com.sample.takeout, loaded through DBHelper, and
 * checks the shown fields, the star rating and the action button label. The label follows package
 * added and removed broadcasts for that package only. The tests also check that an installed app
 * starts from the button and that the screen finishes when started without an app.
 */
package com.norvania.bstong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvania.bstong.bean.Column;
import com.norvania.bstong.ui.activity.AppDetailActivity;
import com.norvania.bstong.utils.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDetailTest {

    private Column mApp;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // get(0) takes the first matching row, so the test fails at once if the sample package is
        // missing from the data.
        mApp = DBHelper.getInstance().findAppFormPackname(TestSupport.app(), "com.sample.takeout").get(0);
    }

    private AppDetailActivity open() {
        // The bean travels as a Serializable extra under the key app_bean; without it the screen
        // finishes, as the last test shows.
        Intent intent = new Intent(TestSupport.app(), AppDetailActivity.class).putExtra("app_bean", mApp);
        return Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
    }

    private static String text(AppDetailActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    static void sendPackageBroadcast(String action, String packageName) {
        // Package broadcasts carry the package name in a package: URI, which is how the screen
        // tells its own app from others.
        TestSupport.app().sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        TestSupport.idle();
    }

    @Test
    public void showsTheAppAndFollowsItsInstallAndRemoval() {
        AppDetailActivity details = open();
        assertEquals("应用详情", text(details, R.id.tv_title));
        assertEquals("外卖助手", text(details, R.id.tv_app_name));
        assertEquals("8.6M", text(details, R.id.tv_app_size));
        assertEquals("在线点餐，送餐上门", text(details, R.id.tv_description));
        assertNotNull(((ImageView) details.findViewById(R.id.icon_app)).getDrawable());
        // A rating that lights the fourth star but not the fifth.
        assertTrue(details.findViewById(R.id.icon_star_4).isSelected());
        assertFalse(details.findViewById(R.id.icon_star_5).isSelected());
        assertEquals("下载体验", text(details, R.id.btn_action));

        // A broadcast for another package must leave the label unchanged.
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.sample.other");
        assertEquals("下载体验", text(details, R.id.btn_action));
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.sample.takeout");
        assertEquals("打开", text(details, R.id.btn_action));
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.sample.takeout");
        assertEquals("下载体验", text(details, R.id.btn_action));

        details.findViewById(R.id.btn_back).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void anInstalledAppOpensFromTheButton() {
        MainScreenTest.installApp("com.sample.takeout");
        AppDetailActivity details = open();
        assertEquals("打开", text(details, R.id.btn_action));
        details.findViewById(R.id.btn_action).performClick();
        // The launched intent's component must point at the app's own package.
        assertEquals("com.sample.takeout", MainScreenTest.nextStarted().getComponent().getPackageName());
    }

    @Test
    public void withoutAnAppTheScreenCloses() {
        // finishing in onCreate, it never reaches onResume on a device
        assertTrue(Robolectric.buildActivity(AppDetailActivity.class).create().get().isFinishing());
    }
}
