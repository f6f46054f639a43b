/*
 * Lets the user close an activity by flinging right. Every touch is fed to a GestureDetector
 * before normal dispatch. Its listener finishes the activity when the fling travels far enough
 * sideways.
 */
package com.norvania.bstong.ui.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class GestureFinishActivity extends TDActivity {

    /**
     * 最大的滑动 Y 方向距离
     */
    private final static float MAX_SLIDING_DISTANCE = 300;

    private GestureDetector mGestureDetector;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGestureDetector = new GestureDetector(new MyGestureDetectorListener());
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeds every event to the detector without consuming it, so child views still receive the
        // touch.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private boolean onGestureIntercept(float velocityX, float velocityY) {
        return false;
    }

    private class MyGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (null != e1 && null != e2) {
                if (!onGestureIntercept(velocityX, velocityY)) {
                    float distance = e2.getX() - e1.getX();
                    // Example: on a 1080 px wide screen the fling must move more than 360 px
                    // right, and its upward travel must stay under 300 px. Downward travel gives a
                    // negative difference and always passes.
                    if (distance > (getResources().getDisplayMetrics().widthPixels / 3)
                            && (e1.getY() - e2.getY()) < MAX_SLIDING_DISTANCE) {
                        finish();
                    }
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
