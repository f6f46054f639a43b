/*
 * Shows the apps stored under one folder id as a grid and keeps each cell's status text current.
 * The folder id and title come from intent extras, and the rows are loaded through DBHelper into a
 * GridListAdapter. Download progress updates the single text view tagged with the task's URL. A
 * package change or a resume redraws the whole grid. The download listener and the package
 * receiver are registered in onResume and removed in onPause.
 */
package com.norvania.bstong.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvania.bstong.R;
import com.norvania.bstong.adapter.GridListAdapter;
import com.norvania.bstong.bean.Column;
import com.norvania.bstong.constants.Constant;
import com.norvania.bstong.download.AppDownloadListener;
import com.norvania.bstong.download.DownloadManager;
import com.norvania.bstong.utils.DBHelper;

import java.util.List;

public class FolderActivity extends GestureFinishActivity implements AppDownloadListener {
    GridListAdapter mGridListAdapter;
    GridView mGridView;

    /**
     * Any package added or removed redraws every cell, without checking which package changed.
     */
    private BroadcastReceiver mPackageChangedReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            mGridListAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DownloadManager.getInstance().registerListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        registerReceiver(mPackageChangedReceiver, intentFilter);
        // Redraws after resuming so installs or uninstalls that happened while paused are shown.
        mGridListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mPackageChangedReceiver);
        DownloadManager.getInstance().removeListener(this);

    }


    /**
     * Each call runs a fresh database query, and both onCreate and initView call it.
     */
    private List<Column> initData() {
        String folderID = getIntent().getStringExtra(Constant.FOLDER_ID);
        // Loads the columns stored under the folder id extra.
        return DBHelper.getInstance().findAllByWhere(folderID);
    }

    private void initView() {
        TextView titleTV = (TextView) findViewById(R.id.tv_title);
        titleTV.setText(getIntent().getStringExtra(Constant.FOLDER_TITLE));
        mGridView = (GridView) findViewById(R.id.folder_grid);
        mGridListAdapter = new GridListAdapter(initData());
        mGridView.setAdapter(mGridListAdapter);
        // 0x000000 has zero alpha, so the selector is fully transparent and tapped cells show no
        // highlight.
        mGridView.setSelector(new ColorDrawable(0x000000));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onUpdateProgress(Context context, String download_url, int progress) {
        // Looks up the text view whose tag equals the URL; cells not currently attached to the
        // grid are not found, so they are skipped.
        TextView textView = (TextView) mGridView.findViewWithTag(download_url);
        if (textView != null) {
            textView.setText(progress + "%");
        }
    }

    @Override
    public void onTaskWaiting(Context context, String download_url) {
        TextView textView = (TextView) mGridView.findViewWithTag(download_url);
        if (textView != null) {
            // A waiting task has no progress yet, so it shows 0%.
            textView.setText("0%");
        }
    }

    @Override
    public void onError(Context context, String download_url, String errorMsg) {
        TextView textView = (TextView) mGridView.findViewWithTag(download_url);
        if (textView != null) {
            // Errors, cancels and completed downloads all reset the cell to the not-installed
            // label; installation is reflected later by the package broadcast.
            textView.setText("未安装");
        }
    }

    @Override
    public void onDownloadStart(Context context, String download_url, String filePath) {
    }

    @Override
    public void onDownloadCancel(Context context, String download_url, String filePath) {
        TextView textView = (TextView) mGridView.findViewWithTag(download_url);
        if (textView != null) {
            textView.setText("未安装");
        }
    }

    @Override
    public void onCompleted(Context context, String download_url, String filePath) {
        TextView textView = (TextView) mGridView.findViewWithTag(download_url);
        if (textView != null) {
            textView.setText("未安装");
        }

    }
}
