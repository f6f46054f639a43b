/*
 * Shows progress by setting the width of one foreground image inside an inflated layout. The width
 * is progress divided by the maximum, times this view's current width. setProgress recomputes it
 * on each change, and onMeasure recomputes it on every measure pass. A nonzero result is widened
 * to a minimum width, while a result of exactly zero keeps the bar empty.
 */
package com.norvania.bstong.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvania.bstong.R;

/**
 * 自定义进度条
 */
@SuppressLint("DrawAllocation")
public class ProgressView extends FrameLayout {

	private ImageView mForegroundProgress;// 背景
	private int mMax = 100;// 最大值
	/**
	 * Starts at 1 of 100. Only the one-argument constructor applies this value to the bar.
	 */
	private float mProgress = 1;// 当前值

	public ProgressView(Context context) {
		super(context);
		initChildView(context);
		setProgress(mProgress);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChildView(context);
	}

	public void setMax(int max) {
		mMax = max;
	}

	public void setProgress(float progress) {
		// Clamped to 0..mMax; for example, 150 with mMax 100 becomes 100.
		if (progress < 0) {
			progress = 0;
		} else if (progress > mMax) {
			progress = mMax;
		}
		mProgress = progress;
		// getWidth is 0 before the first layout, which gives progWidth 0 and an empty bar until a
		// later measure pass.
		int width = getWidth();
		int progWidth = (int) ((mProgress / mMax) * width);
		// The minimum here is in raw pixels. With width 400: progress 1 gives 4, raised to 21;
		// progress 50 gives 200; progress 0.1 gives 0.4, truncated to 0, so the bar stays empty.
		int minWidth = 21;
		if ( progWidth == 0 ) {
			minWidth = 0;
		}
		mForegroundProgress.setLayoutParams(new LinearLayout.LayoutParams(Math.max(
				progWidth, minWidth), ViewGroup.LayoutParams.MATCH_PARENT));
		invalidate();
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width read below comes from the last layout, because getWidth reflects layout, not
		// this measurement.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getWidth();
		int progWidth = (int) ((mProgress / mMax) * width);
		// Here the minimum is 10 dp converted to pixels for the screen density, so it can differ
		// from the 21 used in setProgress.
		int minWidth = dip2px(getContext(), 10);
		if ( progWidth == 0 ) {
			minWidth = 0;
		}
		mForegroundProgress.setLayoutParams(new LinearLayout.LayoutParams(Math.max(
				progWidth, minWidth), ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public int dip2px(Context context, float dipValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, context.getResources().getDisplayMetrics());
	}

	private void initChildView(Context context) {
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.progress_bar, null);
		convertView.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		mForegroundProgress = (ImageView) convertView
				.findViewById(R.id.progress_bg);
		addView(convertView);
	}
}
