/*
 * A compound control that switches between an action button and a download progress area based on
 * its state. setState picks which part is visible and resets progress to 0 when entering
 * STATE_DOWNLOADING. setProgress updates the bar and the percent text only while in that state.
 * Taps on the action button and the stop button reach one listener along with the current state,
 * so the receiver decides from that state what the tap means.
 */
package com.norvania.bstong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvania.bstong.R;

public class ProgressButton extends FrameLayout {

	public static final int STATE_NOT_INSTALL = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_INSTALLED = 2;

	private OnProgressButtomClickListener mClickListener;
	private Button mBtnAction;
	private View mProgressLayout;
	private ImageButton mBtnStop;
	private ProgressView mProgressView;
	private TextView mProgressTextView;

	/**
	 * Starts at 0, equal to STATE_NOT_INSTALL, but the child views are configured only once
	 * setState is called.
	 */
	private int mState;

	public ProgressButton(Context context) {
		super(context);
		init(context);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化控件
	 * 
	 * @param context
	 */
	private void init(Context context) {
		View childView = LayoutInflater.from(context).inflate(
				R.layout.progress_buttom, null);
		// The layout is inflated without a parent, so its root's layout params are supplied here,
		// filling this frame both ways.
		addView(childView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		mBtnAction = (Button) childView.findViewById(R.id.btn_action);
		mProgressLayout = childView.findViewById(R.id.pragress_layout);
		mBtnStop = (ImageButton) childView.findViewById(R.id.imgBtn_stop);
		mProgressView = (ProgressView) childView
				.findViewById(R.id.progressView);
		mProgressTextView = (TextView) childView
				.findViewById(R.id.tv_progress);

		OnClickListener l = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					// mState is read at tap time, so a tap on the stop button during a download
					// reports STATE_DOWNLOADING.
					mClickListener.onClick(v, mState);
				}
			}
		};

		mBtnAction.setOnClickListener(l);
		mBtnStop.setOnClickListener(l);
	}

	/**
	 * 设置按钮点击监听器的函数
	 * 
	 * @param l
	 */
	public void setOnProgressButtomClickListener(
			OnProgressButtomClickListener l) {
		mClickListener = l;
	}

	/**
	 * 获得当前按钮的状态
	 * 
	 * @return
	 */
	public int getState() {
		return mState;
	}

	/**
	 * 设置按钮的状态
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// Any state other than STATE_DOWNLOADING shows the action button. Only STATE_NOT_INSTALL
		// gets the experience label, so STATE_INSTALLED or an unknown value gets the launch label.
		if (state == STATE_DOWNLOADING) {
			mBtnAction.setVisibility(View.GONE);
			mProgressLayout.setVisibility(View.VISIBLE);
			mProgressTextView.setText("下载中(0%)");
			mProgressView.setProgress(0);
		} else {
			mBtnAction.setVisibility(View.VISIBLE);
			mProgressLayout.setVisibility(View.GONE);
			mBtnAction
					.setText(state == STATE_NOT_INSTALL ? R.string.btn_experience
							: R.string.btn_launch);

		}

		mState = state;
	}

	/**
	 * 设置进度条的值
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		// Calls made in any other state are ignored.
		if (mState == STATE_DOWNLOADING) {
			// Example: progress 37 passes "37%" as the format argument of btn_download_progress.
			// The value is not clamped here, but ProgressView clamps it to its own range.
			mProgressTextView.setText(getContext().getString(
					R.string.btn_download_progress, progress + "%"));
			mProgressView.setProgress(progress);
		}
	}

	public interface OnProgressButtomClickListener {
		void onClick(View v, int current);
	}

}
