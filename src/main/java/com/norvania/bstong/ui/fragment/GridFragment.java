/*
 * Shows one page of up to nine entries from the shared Constant.columns list in a grid, choosing
 * the page from the INDEX argument. While resumed, it listens to DownloadManager and to package
 * install and removal broadcasts. Download callbacks find the item's label by its download key
 * used as a view tag and rewrite its text. Package broadcasts refresh the whole adapter.
 * Registration in onResume and removal in onPause must stay paired.
 */
package com.norvania.bstong.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.norvania.bstong.R;
import com.norvania.bstong.adapter.GridListAdapter;
import com.norvania.bstong.constants.Constant;
import com.norvania.bstong.download.AppDownloadListener;
import com.norvania.bstong.download.DownloadManager;

public class GridFragment extends BaseFragment implements AppDownloadListener {

	private GridView mGridView;
	private GridListAdapter mGridListAdapter;
	private View mContentView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused when the fragment view is recreated, so initViews
		// runs only once per fragment instance.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_grid_layout,
					null, false);
			initViews(mContentView);
		}
		return mContentView;
	}

	private int mIndex;

	@Override
	protected String getPageName() {
		return "MainPage " + mIndex;
	}

	private void initViews(View contentView) {
		Bundle bundle = getArguments();
		mGridView = (GridView) contentView.findViewById(R.id.gridView);
		// getArguments must be set and hold Constant.INDEX, or this throws.
		mIndex = bundle.getInt(Constant.INDEX);
		// Pages hold nine items each. With 20 columns and index 2, subIndex is 18 and end_pos
		// starts at 27. Because 20 % 9 is 2 and lastIndex is 3, page 2 is the last one, so end_pos
		// becomes 18 + 2 = 20.
		int subIndex = mIndex * 9;
		int end_pos = (mIndex + 1) * 9;
		if (Constant.columns.size() % 9 != 0) {
			int lastIndex = Constant.columns.size() / 9 + 1;
			if (lastIndex - 1 == mIndex) {
				end_pos = subIndex + Constant.columns.size() % 9;
			}
		}
		mGridListAdapter = new GridListAdapter(Constant.columns.subList(
				subIndex, end_pos));
		mGridView.setAdapter(mGridListAdapter);

		// A colour of 0x000000 has zero alpha, so the press and selection highlight is invisible.
		mGridView.setSelector(new ColorDrawable(0x000000));
	}

	/**
	 * Any package added or removed may change how an item shows, so the whole grid is redrawn.
	 */
	private BroadcastReceiver mPackageChangedReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			mGridListAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The listener is removed again in onPause, so callbacks only arrive while the fragment is
		// visible.
		DownloadManager.getInstance().registerListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		getActivity().registerReceiver(mPackageChangedReceiver, filter);

		// Refreshes the grid so it picks up installs or removals that happened while paused.
		mGridListAdapter.notifyDataSetChanged();
	}

	

	@Override
	public void onPause() {
		super.onPause();
		// The receiver must be unregistered here because onResume registers it again on each
		// resume.
		getActivity().unregisterReceiver(mPackageChangedReceiver);
		DownloadManager.getInstance().removeListener(this);
	}

	@Override
	public void onUpdateProgress(Context context, String key, int percent) {
		// Returns null when the item is not on this page or not currently laid out, and the update
		// is then skipped.
		TextView textView = (TextView) mGridView.findViewWithTag(key);
		if (textView != null) {
			textView.setText(percent + "%");
		}
	}

	@Override
	public void onDownloadStart(Context context, String key, String filePath) {

	}

	@Override
	public void onTaskWaiting(Context context, String key) {
		TextView textView = (TextView) mGridView.findViewWithTag(key);
		if (textView != null) {
			textView.setText("0%");
		}
	}

	@Override
	public void onError(Context context, String key, String errorMsg) {
		TextView textView = (TextView) mGridView.findViewWithTag(key);
		if (textView != null) {
			textView.setText("未安装");
		}
	}

	@Override
	public void onCompleted(Context context, String key, String filePath) {
		TextView textView = (TextView) mGridView.findViewWithTag(key);
		if (textView != null) {
			// Completion, error and cancel all reset the label to the same not-installed text.
			textView.setText("未安装");
		}
	}

	@Override
	public void onDownloadCancel(Context context, String key, String filePath) {
		TextView textView = (TextView) mGridView.findViewWithTag(key);
		if (textView != null) {
			textView.setText("未安装");
		}
	}


}
