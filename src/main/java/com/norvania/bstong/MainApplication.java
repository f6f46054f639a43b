/*
 * Sets up TDHelper event reporting when the process starts, initialising it before
 * uncaught-exception reporting is enabled, and releases the shared DownloadManager on termination.
 */
package com.norvania.bstong;

import android.app.Application;

import com.norvania.bstong.download.DownloadManager;
import com.norvania.bstong.utils.TDHelper;

public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		TDHelper.init(this);
		TDHelper.setReportUncaughtExceptions(true);
	}
	
	@Override
	public void onTerminate() {
		DownloadManager.getInstance().destory(this);
		super.onTerminate();
	}
}
