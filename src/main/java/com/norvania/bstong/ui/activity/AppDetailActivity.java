/*
 * Shows one app's details and drives a single ProgressButton through not-installed, downloading
 * and installed states. The app comes as a serialized Column in the intent. onResume reads the
 * current state from AppTool and DownloadManager, then registers a download listener and a package
 * receiver; onPause removes both. While registered, those callbacks move the button between
 * states. Button clicks start or stop the download or launch the app, and each click also logs an
 * analytics event.
 */
package com.norvania.bstong.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvania.bstong.R;
import com.norvania.bstong.bean.Column;
import com.norvania.bstong.bean.DownloadBean;
import com.norvania.bstong.constants.Constant;
import com.norvania.bstong.download.AppDownloadListener;
import com.norvania.bstong.download.DownloadManager;
import com.norvania.bstong.utils.AppTool;
import com.norvania.bstong.utils.SystemUtil;
import com.norvania.bstong.utils.TDHelper;
import com.norvania.bstong.view.ProgressButton;
import com.norvania.bstong.view.StarBar;

/**
 * 应用信息
 *
 */
public class AppDetailActivity extends GestureFinishActivity {

    //app详细信息
    private Column mAppBean;

    private ImageView mAppIcon;
    private TextView mTvAppName;
    private TextView mTvAppDescription;
    private TextView mTvAppSize;
    private ProgressButton mProgressButton;
    private StarBar mStarBar;

    /**
     * Callbacks arrive for every download task, so each one acts only when the URL is this app's.
     * The button shows STATE_DOWNLOADING while waiting or downloading.
     */
    private AppDownloadListener mDownloadListener = new AppDownloadListener() {
        @Override
        public void onTaskWaiting(Context context, String url) {
            // A null bean URL matches only a null callback URL, because TextUtils.equals treats
            // two nulls as equal.
            if (TextUtils.equals(mAppBean.getUrl(), url)) {
                mProgressButton.setState(ProgressButton.STATE_DOWNLOADING);
            }
        }

        @Override
        public void onUpdateProgress(Context context, String url, int progress) {
            if (TextUtils.equals(mAppBean.getUrl(), url)) {
                mProgressButton.setProgress(progress);
            }
        }

        // Nothing changes on start because onTaskWaiting has already put the button into the
        // downloading state.
        @Override
        public void onDownloadStart(Context context, String url, String filePath) {
        }

        @Override
        public void onDownloadCancel(Context context, String url, String filePath) {
            if (TextUtils.equals(mAppBean.getUrl(), url)) {
                mProgressButton.setState(ProgressButton.STATE_NOT_INSTALL);
            }
        }

        @Override
        public void onError(Context context, String url, String errorMsg) {
            if (TextUtils.equals(mAppBean.getUrl(), url)) {
                mProgressButton.setState(ProgressButton.STATE_NOT_INSTALL);
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCompleted(Context context, String url, String filePath) {
            if (TextUtils.equals(mAppBean.getUrl(), url)) {
                // A finished download returns to STATE_NOT_INSTALL because the app is not installed
                // yet. The package-added broadcast later moves it to STATE_INSTALLED.
                mProgressButton.setState(ProgressButton.STATE_NOT_INSTALL);
            }
        }
    };

    /**
     * Registered only between onResume and onPause, so installs that finish while the screen is
     * hidden are picked up by checkAppState on the next resume instead.
     */
    private BroadcastReceiver mPackageChangedReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // Strips the 8-character "package:" prefix of the broadcast data to get the package
            // name.
            String packageName = intent.getDataString().substring(8);
            // Broadcasts for other packages leave the button untouched.
            if (mAppBean.getPackageName().equals(packageName)) {
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    //安装完成
                    mProgressButton.setState(ProgressButton.STATE_INSTALLED);
                } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    //卸载完成
                    mProgressButton.setState(ProgressButton.STATE_NOT_INSTALL);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);

        // The bean must arrive under INTENT_KEY_APP_BEAN; without it the screen closes before any
        // view is bound.
        mAppBean = (Column) getIntent().getSerializableExtra(Constant.INTENT_KEY_APP_BEAN);
        if (mAppBean == null) {
            finish();
        } else {
            initView();
            setAppInfo();
        }
    }

    private void initView() {
        mAppIcon = (ImageView) findViewById(R.id.icon_app);
        mTvAppName = (TextView) findViewById(R.id.tv_app_name);
        mTvAppDescription = (TextView) findViewById(R.id.tv_description);
        mTvAppSize = (TextView) findViewById(R.id.tv_app_size);
        mProgressButton = (ProgressButton) findViewById(R.id.progressButton);
        mStarBar = (StarBar) findViewById(R.id.starBar);


        TextView titleTV = (TextView) findViewById(R.id.tv_title);
        titleTV.setText(R.string.app_detail);
        //返回键
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Clicks are routed by the button's current state; see createProgressButtomClickListener.
        mProgressButton.setOnProgressButtomClickListener(createProgressButtomClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs before the listener and receiver are registered, so it sets the starting state that
        // later callbacks move on from.
        checkAppState();

        DownloadManager.getInstance().registerListener(mDownloadListener);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" data URI, and the filter only matches them when
        // this scheme is added.
        intentFilter.addDataScheme("package");
        registerReceiver(mPackageChangedReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes both registrations from onResume; each pause must be paired with a resume that
        // registered them.
        DownloadManager.getInstance().removeListener(mDownloadListener);
        unregisterReceiver(mPackageChangedReceiver);
    }

    /**
     * 给view设定对应的app应用信息
     */
    private void setAppInfo() {
        mAppIcon.setImageDrawable(SystemUtil.getDrawableForResName(this, mAppBean.getIcon()));
        mTvAppName.setText(mAppBean.getName());
        mTvAppSize.setText(mAppBean.getSize());
        // The rate must be a plain integer string, because parseInt throws NumberFormatException
        // on anything else, such as "4.5" or an empty value.
        mStarBar.setRating(Integer.parseInt(mAppBean.getRate()));

        mTvAppDescription.setText(mAppBean.getDetails());
    }

    /**
     * 检查app是否安装或者处于下载状态
     */
    private void checkAppState() {
        // An installed app wins over any saved download record, so a finished but stale download
        // still shows as installed.
        boolean isInstall = AppTool.isInstalled(this, mAppBean.getPackageName());
        if (isInstall) {
            mProgressButton.setState(ProgressButton.STATE_INSTALLED);
        } else {
            DownloadBean downloadBean = DownloadManager.getInstance().getDownloadState(mAppBean.getUrl());
            // A null or stopped bean means no active download. Any other state is shown as
            // downloading with its saved progress.
            if (downloadBean == null
                    || downloadBean.state == DownloadManager.STATE_STOP) {
                //没有开始下载过，或者未正在下载中
                mProgressButton.setState(ProgressButton.STATE_NOT_INSTALL);
            } else {
                //正在下载中
                mProgressButton.setState(ProgressButton.STATE_DOWNLOADING);
                // Restores the saved percent, so a download at 40% shows the button at 40 rather
                // than 0.
                mProgressButton.setProgress(downloadBean.progress);
            }
        }
    }


    private ProgressButton.OnProgressButtomClickListener createProgressButtomClickListener() {
        return new ProgressButton.OnProgressButtomClickListener() {
            @Override
            public void onClick(View view, int state) {
                // Example: a button in STATE_DOWNLOADING calls stopTask for the bean's URL and
                // logs the stop event. The manager's cancel callback then returns the button to
                // STATE_NOT_INSTALL. Unknown states do nothing.
                switch (state) {
                    case ProgressButton.STATE_NOT_INSTALL:
                        DownloadManager.getInstance().startTask(AppDetailActivity.this,
                                mAppBean.getUrl());
                        TDHelper.onEvent(view.getContext(), getString(R.string.td_act_start_download), mAppBean.getName());
                        break;
                    case ProgressButton.STATE_DOWNLOADING:
                        DownloadManager.getInstance().stopTask(AppDetailActivity.this,
                                mAppBean.getUrl());
                        TDHelper.onEvent(view.getContext(), getString(R.string.td_act_stop_download), mAppBean.getName());
                        break;
                    case ProgressButton.STATE_INSTALLED:
                        AppTool.launch(AppDetailActivity.this, mAppBean.getPackageName());
                        TDHelper.onEvent(view.getContext(), getString(R.string.td_act_open_app), mAppBean.getName());
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
