/*
 * Shows an image in its own WindowManager window that the user can drag, and that snaps to the
 * left or right screen edge on release. Touch events fill three points: the grab offset inside the
 * view, the press location and the current finger location. The move, snap and tap handlers derive
 * the window position from these points. That position lives in mWindowManagerParams, is stored
 * through SharePreferenceManager on snap, close, destroy and show, and is read back as the
 * starting position. A short tap calls the click listener and hides the view.
 */
package com.norvania.library.views.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norvania.library.R;
import com.norvania.library.manager.SharePreferenceManager;
import com.norvania.library.util.ToolUtil;

/**
 *
 * 可以上下左右拖动的悬浮窗口
 *
 */
public class FloatView {

    /**
     * Default width and height in dp, passed through ToolUtil.dip2px in init and kept unless the
     * builder sets a nonzero size.
     */
    private static final int DEFAULT_SIZE = 72;

    public static final String SHAREPREFERENCE_NAME = "flowview_share";
    /** The Constant KEY_START_X. */
    public static final String KEY_START_X = "key_start_x";

    /** The Constant KEY_START_Y. */
    public static final String KEY_START_Y = "key_start_y";

    private final WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowManagerParams;

    private ImageView mImageView;

    /**
     * Finger offset inside the view at touch-down; subtracting it from the finger's screen point
     * gives the window's top-left corner.
     */
    private final Point mStartRelativePoint = new Point();
    /**
     * Finger position at touch-down, compared with the release point to tell a tap from a drag.
     */
    private final Point mStartPoint = new Point();
    /**
     * Latest finger position in screen coordinates, with y shifted by the visible frame's top
     * edge.
     */
    private final Point mEndPoint = new Point();

    private OnFloatViewClickListener mOnFloatViewClickListener;

    /**
     * mWindowManager is set first because init reads the screen height through it; init must
     * precede setFloatViewParams, which overrides its defaults, and both must precede addView.
     */
    protected FloatView(Context context, FloatViewParams params) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        init(context);
        setFloatViewParams(params);
        mWindowManager.addView(mImageView, mWindowManagerParams);
    }

    /**
     * 显示FloatView
     * <ul>
     * <strong>Attentions:</strong>
     * <li>显示在上次保存的位置</li>
     * </ul>
     */
    public void show() {
        mImageView.setVisibility(View.VISIBLE);
        // Moves to the stored position and writes that same position back.
        updatePosition(getLastPosition());
    }

    /**
     * 显示FloatView
     * <ul>
     * <strong>Attentions:</strong>
     * <li>指定在某位置显示</li>
     * </ul>
     * 
     * @param x 横坐标，超出屏幕宽度时取屏幕宽度
     * @param y 纵坐标，超出屏幕高度时取屏幕高度
     */
    public void show(int x, int y) {
        mImageView.setVisibility(View.VISIBLE);
        // Doesn't store the position; that happens on the next snap, close or destroy.
        setPosition(x, y);
    }

    /**
     * Removes the window, then stores the last position so a later FloatView starts there.
     */
    public void destory() {
        mWindowManager.removeView(mImageView);
        savePosition();
    }

    /**
     * Hides the view but keeps its window, so show can make it visible again.
     */
    public void close() {
        mImageView.setVisibility(View.GONE);
        savePosition();
    }

    /**
     * The view's laid-out size, which is 0 until layout has happened.
     */
    public int getWidth(){
        return mImageView.getWidth();
    }
    
    public int getHeight(){
        return mImageView.getHeight();
    }
    
    
    /**
     * Fills a FloatViewParams; create passes it to the constructor, which adds the window at once.
     */
    public static class Builder {

        private final FloatViewParams fParams = new FloatViewParams();

        public Builder setWidth(int width) {
            fParams.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            fParams.height = height;
            return this;
        }

        public Builder setWindowType(int windowType) {
            fParams.windowType = windowType;
            return this;
        }

        public Builder setWindowFlag(int windowFlag) {
            fParams.windowFlag = windowFlag;
            return this;
        }

        public Builder setClickListener() {
            return this;
        }

        public FloatView create(Context context) {
            return new FloatView(context, fParams);
        }

    }

    /**
     * Type and flags default to the same values init sets, so leaving them unset changes nothing.
     */
    public static class FloatViewParams {

        int width;
        int height;
        int windowType = WindowManager.LayoutParams.TYPE_APPLICATION;
        int windowFlag = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        OnFloatViewClickListener onClickListener;

    }

    private void setFloatViewParams(FloatViewParams fParams) {
        // 未设置宽高(0)时保留init中的默认大小
        if (fParams.width != 0) {
            mWindowManagerParams.width = fParams.width;
        }
        if (fParams.height != 0) {
            mWindowManagerParams.height = fParams.height;
        }
        mWindowManagerParams.type = fParams.windowType;
        mWindowManagerParams.flags = fParams.windowFlag;
        if (fParams.onClickListener != null) {
            mOnFloatViewClickListener = fParams.onClickListener;
        }
    }

    /**
     * Only the upper bound is clamped: on a 1080-px-wide screen x = 1500 becomes 1080, while
     * negative values pass unchanged.
     */
    private void setPosition(int x, int y) {
        final int rightWidth = getScreenWidth();
        final int screenHeight = getScreenHeight();
        if (x > rightWidth) {
            mWindowManagerParams.x = rightWidth;
        } else {
            mWindowManagerParams.x = x;
        }

        if (y > screenHeight) {
            mWindowManagerParams.y = screenHeight;
        } else {
            mWindowManagerParams.y = y;
        }
        // update
        mWindowManager.updateViewLayout(mImageView, mWindowManagerParams);
    }

    /**
     * The view is created first because getLastPosition reads its context.
     */
    private void init(Context context) {
        mImageView = new ImageView(context);
        mImageView.setImageResource(R.drawable.floatview);
        mImageView.setOnTouchListener(createOnTouchListener());

        mWindowManagerParams = new WindowManager.LayoutParams();
        mWindowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mWindowManagerParams.format = PixelFormat.RGBA_8888;
        mWindowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowManagerParams.gravity = Gravity.LEFT | Gravity.TOP; // 以左上角为坐标原点

        final Point point = getLastPosition();
        mWindowManagerParams.x = point.x;
        mWindowManagerParams.y = point.y;

        mWindowManagerParams.width = ToolUtil.dip2px(mImageView.getContext(), DEFAULT_SIZE);
        mWindowManagerParams.height = ToolUtil.dip2px(mImageView.getContext(), DEFAULT_SIZE);

    }

    private void checkListener(View view) {
        // A release within 5 px of the press on both axes counts as a tap: from (100, 200) to
        // (103, 198) is a tap, after which the view is hidden.
        if (Math.abs(mEndPoint.x - mStartPoint.x) < 5 && Math.abs(mEndPoint.y - mStartPoint.y) < 5) {
            if (mOnFloatViewClickListener != null) {
                mOnFloatViewClickListener.onClick(view);
            }
            close();
        }
    }

    private void savePosition() {
        SharePreferenceManager.getInstance(mImageView.getContext()).setFloatViewLastPositionX(mWindowManagerParams.x);
        SharePreferenceManager.getInstance(mImageView.getContext()).setFloatViewLastPositionY(mWindowManagerParams.y);
    }

    private Point getLastPosition() {
        final Point point = new Point();
        // Passes 14 for x and the screen height for y to the stored-position getters.
        point.x = SharePreferenceManager.getInstance(mImageView.getContext()).getFloatViewLastPositionX(14);
        point.y = SharePreferenceManager.getInstance(mImageView.getContext()).getFloatViewLastPositionY(getScreenHeight());
        return point;
    }

    private int getScreenWidth() {
        int screenWidth = 0;
        if (mWindowManager != null) {
            screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        }
        return screenWidth;
    }

    private int getScreenHeight() {
        int screenHeight = 0;
        if (mWindowManager != null) {
            screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        }
        return screenHeight;
    }

    private void updateLastPosition() {
        final int rightWidth = getScreenWidth();
        // The window's left edge is finger x minus grab offset; right of the screen's middle it
        // snaps to x = screen width, else to 0. With width 1080, finger at 700 and offset 30, 670
        // > 540, so x becomes 1080. Only x changes; y keeps the dragged value.
        if (mEndPoint.x - mStartRelativePoint.x > (rightWidth / 2)) {
            mWindowManagerParams.x = rightWidth;
        } else {
            mWindowManagerParams.x = 0;
        }
        mWindowManager.updateViewLayout(mImageView, mWindowManagerParams);
        savePosition();
    }

    private void updatePosition() {
        // Keeps the same point of the view under the finger while dragging.
        mWindowManagerParams.x = mEndPoint.x - mStartRelativePoint.x;
        mWindowManagerParams.y = mEndPoint.y - mStartRelativePoint.y;
        mWindowManager.updateViewLayout(mImageView, mWindowManagerParams);
    }

    private void updatePosition(Point point) {
        mWindowManagerParams.x = point.x;
        mWindowManagerParams.y = point.y;
        mWindowManager.updateViewLayout(mImageView, mWindowManagerParams);
        savePosition();
    }

    private View.OnTouchListener createOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                final Rect frame = new Rect();
                view.getWindowVisibleDisplayFrame(frame);
                mEndPoint.x = (int) ev.getRawX();
                // Subtracting the visible frame's top makes y match window coordinates below the
                // status bar.
                mEndPoint.y = ((int) ev.getRawY() - frame.top);

                // mEndPoint is updated before the switch, so the move and release handlers see the
                // latest finger position; returning true consumes the whole gesture so move and up
                // events keep arriving.
                switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartRelativePoint.x = (int) ev.getX();
                    mStartRelativePoint.y = (int) ev.getY();
                    mStartPoint.x = mEndPoint.x;
                    mStartPoint.y = mEndPoint.y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    updatePosition();
                    break;
                case MotionEvent.ACTION_UP:
                    // Snapping runs before the tap check, so even a tap stores the snapped
                    // position before close hides the view.
                    updateLastPosition();
                    checkListener(view);
                    view.postInvalidate();
                    break;
                }
                return true;
            }
        };
    }

    private interface OnFloatViewClickListener {

        void onClick(View view);
    }

}
