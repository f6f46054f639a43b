/*
 * Callbacks the download manager sends to app code for each URL: start, progress, completion,
 * cancel, waiting and error.
 */
package com.norvania.bstong.download;

import android.content.Context;

public interface AppDownloadListener {
    void onDownloadStart(Context context, String url, String filePath);

    void onUpdateProgress(Context context, String url, int progress);

    void onCompleted(Context context, String url, String filePath);

    void onDownloadCancel(Context context, String url, String filePath);

    void onTaskWaiting(Context context, String url);

    void onError(Context context, String url, String message);
}
