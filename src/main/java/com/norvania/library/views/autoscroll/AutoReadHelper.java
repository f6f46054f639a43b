/*
 * Scrolls a ScrollView down one pixel every 30 ms through a Handler message loop, stopping on its
 * own once the scroll position stops changing, or when stopRead removes the pending message.
 */
package com.norvania.library.views.autoscroll;

import android.os.Handler;
import android.os.Message;
import android.widget.ScrollView;

public class AutoReadHelper {

    private ScrollView mScrollView;

    private int mLast = -1;

    public AutoReadHelper(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    /**
     * 开始读取
     */
    public void startRead() {
        mLast = -1;
        handler.sendEmptyMessage(0);
    }

    /**
     * 停止读取
     */
    public void stopRead() {
        handler.removeMessages(0);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (mScrollView != null) {
                mScrollView.smoothScrollBy(0, 1);
                // An unchanged position since the last tick means no further scrolling happened,
                // so no new message is queued and the loop ends.
                if (mLast != mScrollView.getScrollY()) {
                    handler.sendEmptyMessageDelayed(0, 30);
                    mLast = mScrollView.getScrollY();
                }
            }
        }
    };
}
