/*
 * Drives a folder screen opened with the extras a folder tap sends, checking how it answers flings
 * and download callbacks. TestSupport.reset runs first, so the network, SD card, database and a
 * fresh download manager exist before the activity is built. fling feeds the activity one touch
 * gesture directly, and the label test calls the activity's download listener methods itself
 * instead of running a download.
 */
package com.norvania.bstong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.norvania.bstong.download.DownloadManager;
import com.norvania.bstong.ui.activity.FolderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    private FolderActivity mActivity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Intent intent = new Intent(TestSupport.app(), FolderActivity.class)
                .putExtra("folder_id", "100").putExtra("title", "出行");
        mActivity = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
    }

    /**
     * Flings from (100, 200) by dx, dy within 100 ms.
     */
    static void fling(Activity activity, float dx, float dy) {
        // All three events share the down time, so they form one gesture, and the move lands
        // halfway: a dx of 210 gives x 205 and then 310.
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 100 + dx / 2, 200 + dy / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 100 + dx, 200 + dy, 0));
    }

    @Test
    public void aRightFlingClosesTheScreenAndOtherFlingsDoNot() {
        // On a 480-pixel-wide screen third is 160, so the closing fling covers 210 pixels.
        int third = mActivity.getResources().getDisplayMetrics().widthPixels / 3;
        fling(mActivity, -(third + 50), 0);
        fling(mActivity, third + 50, -400);
        fling(mActivity, third - 10, 0);
        // A leftward fling, a rightward one with 400 pixels of upward travel, and one just short
        // of a third all leave the screen open.
        assertFalse(mActivity.isFinishing());
        fling(mActivity, third + 50, 0);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void labelsFollowTheDownloadOfTheirEntry() {
        GridView grid = (GridView) mActivity.findViewById(R.id.folder_grid);
        TextView label = (TextView) grid.getChildAt(2).findViewById(R.id.tv_app_state);
        // The label's tag holds its entry's download URL, which is the key the callbacks below
        // pass.
        String url = (String) label.getTag();
        assertEquals("http://apps.sample.test/flight.apk", url);
        mActivity.onTaskWaiting(mActivity, url);
        assertEquals("0%", label.getText().toString());
        mActivity.onUpdateProgress(mActivity, url, 42);
        assertEquals("42%", label.getText().toString());
        mActivity.onDownloadCancel(mActivity, url, null);
        assertEquals("未安装", label.getText().toString());
    }
}
