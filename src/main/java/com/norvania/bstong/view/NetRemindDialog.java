/*
 * A dialog that cannot be cancelled and offers three choices: cancel, this time and always. Each
 * choice passes its ITEM_ constant as the which argument to the registered listener, then
 * dismisses the dialog.
 */
package com.norvania.bstong.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.norvania.bstong.R;

public class NetRemindDialog extends Dialog {

	/**
	 * These values reach the listener as which, so a listener that switches on them sees 0, 1 or
	 * 2.
	 */
	public static final int ITEM_CANCEL = 0;
	public static final int ITEM_THIS_TIME = 1;
	public static final int ITEM_ALWAY = 2;

	private DialogInterface.OnClickListener mDialogOnClickListener;

	public NetRemindDialog(Context context) {
		super(context, R.style.custom_dialog);
		// 屏蔽返回键，并屏蔽Dismiss触发器dismiss
		setCancelable(false);
		setContentView(R.layout.dialog_download_net_remind);
		initViews();
	}

	/**
	 * 设置dialog item的点击监听器
	 * 
	 * @param dialogOnClickListener
	 */
	public void setDialogOnClickListener(
			DialogInterface.OnClickListener dialogOnClickListener) {
		mDialogOnClickListener = dialogOnClickListener;
	}

	private void initViews() {
		findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no listener set, the choice is dropped and the dialog simply
						// closes.
						if (mDialogOnClickListener != null)
							mDialogOnClickListener.onClick(
									NetRemindDialog.this, ITEM_CANCEL);
						dismiss();
					}
				});
		findViewById(R.id.tv_this_time).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDialogOnClickListener != null)
							mDialogOnClickListener.onClick(
									NetRemindDialog.this, ITEM_THIS_TIME);
						dismiss();
					}
				});

		findViewById(R.id.tv_alway).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDialogOnClickListener != null)
							mDialogOnClickListener.onClick(
									NetRemindDialog.this, ITEM_ALWAY);
						dismiss();
					}
				});
	}
}
