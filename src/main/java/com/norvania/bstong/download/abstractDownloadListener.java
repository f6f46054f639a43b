/*
 * Base for downloader-library listeners. It leaves the events that DownloadManager's listener
 * reacts to abstract and gives every other library callback an empty body, so subclasses implement
 * only start, progress, completion, cancel, error and file-exists.
 */
package com.norvania.bstong.download;

import android.app.Notification;
import android.content.Context;

import com.norvania.library.downloader.IDownloadListener;

public abstract class abstractDownloadListener implements IDownloadListener {

    @Override
    public abstract void onTaskStart(Context context, String url, String saveFilePath);

    /**
     * Empty default: task-exists, added, retry, waiting and auto-start events are dropped unless a
     * subclass overrides them.
     */
    @Override
    public void onTaskExist(Context context, String url) {

    }

    @Override
    public void onTaskAdded(Context context, String url, String saveFileAlias) {

    }

    @Override
    public void onTaskRetry(Context context, String url, int retryCount) {

    }

    @Override
    public void onTaskWaiting(String url, boolean isProtectedFile) {

    }

    @Override
    public void onWaitingTaskAutoStarted(String url) {

    }

    /**
     * Empty default, so nothing reacts when the library reports a free thread.
     */
    @Override
    public void onHasFreeThread() {

    }

    @Override
    public abstract void onUpdateProgress(Context context,
                                          String url, String saveFilePath, float percent,
                                          long completed, long total, float rate, long msRemaining);

    @Override
    public abstract void onCompleted(Context context, String url, String saveFileName,
                                     String saveFilePath);

    @Override
    public abstract void onTaskCancel(Context context, String url, long completed, String saveFilePath);

    /**
     * Empty default: deleting a task sends nothing to app listeners.
     */
    @Override
    public void onTaskDelete(Context context, String url, String saveFilePath) {

    }

    @Override
    public abstract void onError(Context context, String url, int errorCode, String message);

    @Override
    public abstract void onFileExist(Context context, String url, String saveFilePath);

    /**
     * Empty defaults: the notification objects are passed through unchanged and nothing is
     * restored from saved data.
     */
    @Override
    public void onPrepareTaskUpdatedNotification(Context context, String url, Notification notification) {

    }

    @Override
    public void onPrepareTaskCompletedNotification(Context context, String url, String saveFilePath, Notification notification) {

    }

    @Override
    public void onRestoreData(Context context, String url, int status) {

    }

}
