/*
 * Drives FloatView's window under Robolectric. A shadow WindowManager records each view that is
 * added, and touches are dispatched straight to the added view. setUp stores a start position of
 * (30, 40) in the view's SharedPreferences before the view is built. The tests can then check
 * show() against that position and read back the coordinates saved after a drag or destory.
 */
package com.norvania.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.norvania.bstong.TestSupport;
import com.norvania.library.views.floatview.FloatView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

    private SharedPreferences mPreferences;
    private ShadowWindowManagerImpl mWindows;
    private FloatView mFloatView;
    private View mView;
    private int mScreenWidth;

    @Before
    public void setUp() {
        Context context = TestSupport.app();
        mPreferences = context.getSharedPreferences(FloatView.SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        mPreferences.edit().putInt(FloatView.KEY_START_X, 30).putInt(FloatView.KEY_START_Y, 40).commit();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindows = Shadow.extract(windowManager);
        mScreenWidth = windowManager.getDefaultDisplay().getWidth();
        mFloatView = new FloatView.Builder().create(context);
        // The view that create added comes first; a second Builder in the same test adds its view
        // at index 1.
        mView = mWindows.getViews().get(0);
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) mView.getLayoutParams();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and meta state is 0; x and y are the raw values
        // the view receives.
        mView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void withoutASizeItTakesTheDefaultAndAGivenSizeWins() {
        // The default size is 72 dp rounded to pixels; at density 1.0, for example, 72 × 1 + 0.5
        // is cut to 72.
        int size = (int) (72 * TestSupport.app().getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(size, params().width);
        assertEquals(size, params().height);
        new FloatView.Builder().setWidth(50).setHeight(60).create(TestSupport.app());
        assertEquals(50, mWindows.getViews().get(1).getLayoutParams().width);
        assertEquals(60, mWindows.getViews().get(1).getLayoutParams().height);
    }

    @Test
    public void showsAtTheSavedPositionAndClampsAGivenOneToTheScreen() {
        mFloatView.show();
        assertEquals(30, params().x);
        assertEquals(40, params().y);

        // A requested (100000, 100000) is clamped to the display's width and height themselves,
        // not to those minus the view's size.
        mFloatView.show(100000, 100000);
        assertEquals(mScreenWidth, params().x);
        assertEquals(((WindowManager) TestSupport.app().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight(), params().y);
    }

    @Test
    public void aDragFollowsTheFingerThenSnapsToTheNearerEdgeAndIsSaved() {
        mFloatView.show();
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, mScreenWidth - 50, 150);
        // During a move the window's x becomes the finger x minus the offset touched inside the
        // view: (screenWidth − 50) − 10 = screenWidth − 60. The start x of 30 plays no part.
        assertEquals(mScreenWidth - 60, params().x);
        touch(MotionEvent.ACTION_UP, mScreenWidth - 50, 150);
        // On release in the right half, x snaps to screenWidth, that value is saved as the start
        // x, and the view stays visible because it moved.
        assertEquals(mScreenWidth, params().x);
        assertEquals(mScreenWidth, mPreferences.getInt(FloatView.KEY_START_X, -1));
        assertEquals(View.VISIBLE, mView.getVisibility());

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 60, 150);
        touch(MotionEvent.ACTION_UP, 60, 150);
        // Released at 60, near the left edge, so x snaps to 0 and 0 is saved.
        assertEquals(0, params().x);
        assertEquals(0, mPreferences.getInt(FloatView.KEY_START_X, -1));
    }

    @Test
    public void aTapClosesItAndDestoryRemovesTheWindow() {
        mFloatView.show();
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // A movement of only 2 pixels between down and up counts as a tap, which hides the view
        // with GONE instead of moving it.
        touch(MotionEvent.ACTION_UP, 12, 12);
        assertEquals(View.GONE, mView.getVisibility());

        mFloatView.show(70, 80);
        mFloatView.destory();
        assertTrue(mWindows.getViews().isEmpty());
        // destory removes the window and saves the last position, so y holds 80 from show(70, 80).
        assertEquals(80, mPreferences.getInt(FloatView.KEY_START_Y, -1));
    }
}
