/*
 * Starts HttpHandler downloads on a fixed thread pool that is created only when first needed. The
 * pool's size caps how many downloads run at once, three by default.
 */
package com.norvania.library.downloader.http;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通过HTTP GET把文件下载到指定路径
 */
public class HttpDownload {

	private static final int DEFAULT_THREAD_COUNT = 3;

	private int mThreadCount = DEFAULT_THREAD_COUNT;
	private ExecutorService mExecutor;

	/**
	 * 设置同时下载的数量
	 */
	public void setHttpThreadCount(int count) {
		mThreadCount = count;
		if (mExecutor != null) {
			// shutdown lets downloads already queued finish on the old pool; the next download
			// builds a new pool with the new count.
			mExecutor.shutdown();
			mExecutor = null;
		}
	}

	public HttpHandler<File> download(Context context, String url, String savePath,
			AjaxCallBack<File> callBack) {
		return download(context, url, savePath, false, callBack);
	}

	/**
	 * @param isResume 为true时从已下载的部分继续下载
	 */
	public HttpHandler<File> download(Context context, String url, String savePath,
			boolean isResume, AjaxCallBack<File> callBack) {
		if (mExecutor == null) {
			mExecutor = Executors.newFixedThreadPool(mThreadCount);
		}
		HttpHandler<File> handler = new HttpHandler<File>(context, url, savePath, isResume,
				callBack);
		// The handler is returned at once so the caller can stop it while the work runs on this
		// pool.
		handler.executeOnExecutor(mExecutor);
		return handler;
	}
}
