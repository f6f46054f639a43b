/*
 * Splash screen. It initializes the database helper and the download manager, then opens
 * MainActivity after two seconds.
 */
package com.norvania.bstong.ui.activity;

import android.os.Bundle;
import android.os.Handler;

import com.norvania.bstong.R;
import com.norvania.bstong.download.DownloadManager;
import com.norvania.bstong.utils.DBHelper;
import com.norvania.bstong.utils.SystemUtil;

/**
 * loading界面
 */
public class LoadingActivity extends TDActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // Both singletons are initialized here, before any later screen uses them.
        DBHelper.getInstance().init(this);
        DownloadManager.getInstance().init(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemUtil.startActivity(LoadingActivity.this, MainActivity.class);
                // Finishing removes the splash screen from the back stack, so pressing back in
                // MainActivity does not return here.
                finish();
            }
        }, 2000);
    }
}
