/*
 * Follows a cold start from the launcher: the loading screen waits before starting the main
 * screen, the config is imported into the BSTONG database once, and the main grid shows its first
 * page. The test skips TestSupport.reset, so the database starts absent and the first start has to
 * create it.
 */
package com.norvania.bstong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.norvania.bstong.constants.Constant;
import com.norvania.bstong.ui.activity.LoadingActivity;
import com.norvania.bstong.ui.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent startFromLauncher() {
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage("com.norvania.bstong");
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        // Nothing is started until the looper's clock passes two seconds, after which the loading
        // screen has finished and handed over.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherImportsConfigOnceThenOpensTheFirstGridPage() {
        assertFalse(TestSupport.app().getDatabasePath("BSTONG").exists());
        startFromLauncher();
        assertTrue(TestSupport.app().getDatabasePath("BSTONG").exists());
        // The import fills the shared Constant.columns list with thirteen entries.
        assertEquals(13, Constant.columns.size());

        Intent main = startFromLauncher();
        // the second start reuses the rows instead of importing them again
        assertEquals(13, Constant.columns.size());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TestSupport.idle();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // The first page's adapter holds nine of the thirteen columns.
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals("天气预报", ((TextView) grid.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        // The earliest TCAgent entry is the initialisation one.
        assertTrue(ShadowLog.getLogsForTag("TCAgent").get(0).msg.startsWith("init"));
    }
}
