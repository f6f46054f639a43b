/*
 * Callback contract for one download. HttpHandler calls onStart before any data, onLoading after
 * each chunk is written, then onSuccess or onFailure when the download ends. Each call passes the
 * handler along so the receiver can stop it.
 */
package com.norvania.library.downloader.http;

import android.content.Context;

/**
 * 下载回调，均在主线程中调用
 */
public interface AjaxCallBack<T> {

	void onStart(Context context, HttpHandler<T> handler, String url, String savePath);

	/**
	 * @param speed 每秒下载的字节数
	 * @param remainTime 预计剩余的毫秒数
	 */
	void onLoading(Context context, HttpHandler<T> handler, String url, long total,
			long current, float speed, long remainTime);

	void onSuccess(Context context, HttpHandler<T> handler, String url, T file, long length);

	void onFailure(Context context, HttpHandler<T> handler, String url, Throwable t);
}
