/*
 * Checks, under Robolectric, that AutoReadHelper scrolls a ScrollView gradually on the main
 * looper, stops at the end, and can be paused and resumed. setUp lays out a 100-pixel-high
 * ScrollView over 300 pixels of content, so the farthest scroll position is 200. Each test then
 * advances the paused main looper by fixed spans of virtual time and reads getScrollY.
 */
package com.norvania.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.norvania.library.views.autoscroll.AutoReadHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoReadHelperTest {

    private ScrollView mScrollView;
    private AutoReadHelper mHelper;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mScrollView = new ScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(300);
        mScrollView.addView(content);
        FrameLayout root = new FrameLayout(activity);
        // A 100 by 100 viewport over the 300-high child gives a maximum scrollY of 300 − 100 =
        // 200, the end value both tests expect.
        root.addView(mScrollView, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // Runs the pending layout pass, so the ScrollView knows its child's height before the
        // helper is built.
        shadowOf(Looper.getMainLooper()).idle();
        mHelper = new AutoReadHelper(mScrollView);
    }

    /**
     * Advances the main looper's virtual clock and runs every message due within that span; no
     * real time passes.
     */
    private void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void scrollsUntilTheEndThenStops() {
        mHelper.startRead();
        runFor(600);
        int scrolled = mScrollView.getScrollY();
        // After 600 ms the view has moved but has not reached 200, which shows the scrolling
        // advances in steps rather than jumping to the end.
        assertTrue(scrolled > 5 && scrolled < 200);
        runFor(10000);
        assertEquals(200, mScrollView.getScrollY());
    }

    @Test
    public void stopReadHaltsTheScrollingAndStartReadGoesOn() {
        mHelper.startRead();
        runFor(600);
        mHelper.stopRead();
        int stoppedAt = mScrollView.getScrollY();
        assertTrue(stoppedAt > 0);
        runFor(2000);
        // Two more seconds with no change shows that nothing keeps scrolling after stopRead.
        assertEquals(stoppedAt, mScrollView.getScrollY());
        mHelper.startRead();
        runFor(10000);
        assertEquals(200, mScrollView.getScrollY());
    }
}
