/*
 * Shows one app's icon, name, size and star rating in a dialog with three actions: close, details
 * and uninstall. The caller fills it with setAppInfo and registers one listener. Details reports
 * which 0 and uninstall reports which 1, each before the dialog dismisses itself, while close only
 * dismisses.
 */
package com.norvania.bstong.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvania.bstong.R;
import com.norvania.bstong.bean.Column;
import com.norvania.bstong.utils.SystemUtil;

public class AppOptionDialog extends Dialog {

	private ImageView mAppIcon;
	private TextView mTvAppName;
	private TextView mTvAppSize;
	private StarBar mStarBar;
	/**
	 * Shared by the details and uninstall handlers; while it is null, those buttons just dismiss.
	 */
	private DialogInterface.OnClickListener mDialogItemClickListener;

	public AppOptionDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.dialog_app_option);
		// initViews must run after setContentView, because each findViewById searches the layout
		// set here.
		initViews();
	}

	private void initViews() {
		mAppIcon = (ImageView) findViewById(R.id.icon_app);
		mTvAppName = (TextView) findViewById(R.id.tv_app_name);
		mTvAppSize = (TextView) findViewById(R.id.tv_app_size);
		mStarBar = (StarBar) findViewById(R.id.starBar);

		// 关闭按钮监听
		findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		// app详细信息
		findViewById(R.id.tv_app_detail).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener runs before dismiss, so it still receives the dialog while
						// it is showing.
						if (mDialogItemClickListener != null)
							mDialogItemClickListener.onClick(
									AppOptionDialog.this, 0);
						dismiss();
					}
				});

		// app卸载
		findViewById(R.id.tv_uninstall).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDialogItemClickListener != null)
							mDialogItemClickListener.onClick(
									AppOptionDialog.this, 1);
						dismiss();
					}
				});
	}

	/**
	 * 设置App item的监听器
	 * 
	 * @param dialogItemClickListener
	 */
	public void setDialogItemClickListener(
			DialogInterface.OnClickListener dialogItemClickListener) {
		mDialogItemClickListener = dialogItemClickListener;
	}

	/**
	 * 设置APP的应用信息
	 * 
	 * @param bean
	 */
	public void setAppInfo(Column bean) {
		mAppIcon.setImageDrawable(SystemUtil.getDrawableForResName(
				getContext(), bean.getIcon()));
		mTvAppName.setText(bean.getName());
		mTvAppSize.setText(bean.getSize());
		// An empty or null rate leaves the stars unchanged. A non-empty rate is parsed as a whole
		// number, so text such as "4.5" throws NumberFormatException.
		if (!TextUtils.isEmpty(bean.getRate()))
			mStarBar.setRating(Integer.parseInt(bean.getRate()));
	}

}
