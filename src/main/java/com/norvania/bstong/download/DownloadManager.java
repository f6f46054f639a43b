/*
 * Single shared coordinator between the app and the downloader library. startTask checks the URL,
 * storage and network, then either reports an already-saved file as completed or queues a task.
 * Each queued URL gets a DownloadBean in an insertion-ordered map. The inner DownloadListener
 * updates or removes those entries as library callbacks arrive and forwards each event to every
 * registered AppDownloadListener. init must run before any task starts, so the library has the
 * callback and the save directory. Finished files, including ones already on disk, go to the
 * installer.
 */
package com.norvania.bstong.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.norvania.bstong.R;
import com.norvania.bstong.bean.DownloadBean;
import com.norvania.bstong.constants.Constant;
import com.norvania.bstong.utils.AppTool;
import com.norvania.bstong.utils.Logger;
import com.norvania.bstong.utils.NetWorkUtil;
import com.norvania.bstong.utils.SharedPreferencesUtil;
import com.norvania.bstong.utils.SystemUtil;
import com.norvania.bstong.view.NetRemindDialog;
import com.norvania.library.downloader.Downloader;
import com.norvania.library.downloader.exception.Error;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager {

    /**
     * Values for DownloadBean.state: waiting and downloading count as active, and only STATE_STOP
     * does not.
     */
    public static final int STATE_WAITING = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_STOP = -1;

    /**
     * Lazily created by the synchronized getInstance; the constructor sets up the map and listener
     * list.
     */
    private static DownloadManager mInstance = null;
    private DownloadManager() {
        Logger.d("asuka", "new DownloadManager Instance");
        mDownloadMap = new LinkedHashMap<String, DownloadBean>();
        mListeners = new LinkedList<AppDownloadListener>();
    }

    public static synchronized DownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadManager();
        }
        return mInstance;
    }

    private DownloadListener mDownloadListener;
    private List<AppDownloadListener> mListeners;
    /**
     * Keyed by download URL, so a second addTask for the same URL replaces the earlier bean.
     */
    private LinkedHashMap<String, DownloadBean> mDownloadMap;

    /**
     * Registers the bridging listener with the library and points it at Constant.DOWNLOAD_DIR;
     * without this, library events never reach mDownloadMap.
     */
    public void init(Context context) {
        mDownloadListener = new DownloadListener();
        Downloader.getInstance().registerListener(mDownloadListener);
        Downloader.getInstance().setDownloadAbsolutePath(context, Constant.DOWNLOAD_DIR);
    }

    /**
     * True if any tracked entry is waiting or downloading; an empty map yields false.
     */
    public boolean isDownloading() {

        for (DownloadBean mDownload : mDownloadMap.values()) {
            if (mDownload.state != STATE_STOP) {
                return true;
            }
        }
        return false;
    }

    public boolean isDownloading(String downloadUrl) {
        DownloadBean download = mDownloadMap.get(downloadUrl);
        return download != null && download.state != STATE_STOP;
    }

    public DownloadBean getDownloadState(String downloadUrl) {
        return mDownloadMap.get(downloadUrl);
    }

    public void registerListener(AppDownloadListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(AppDownloadListener listener) {
        mListeners.remove(listener);
    }

    public void destory(Context context) {
        Downloader.getInstance().destory(context);
    }

    /**
     * Checks run in order: empty URL, missing SD card, then existence of the target file, and only
     * then network and mobile-data policy. Each failure notifies all listeners through onError and
     * returns.
     */
    public void startTask(final Context context, final String url) {

        if (TextUtils.isEmpty(url)) {
            for (AppDownloadListener mListener : mListeners) {
                mListener.onError(context, url, "下载地址有误");
            }
            return;
        }

        if (!SystemUtil.isSDCardExist()) {
            for (AppDownloadListener mListener : mListeners) {
                mListener.onError(context, url, context.getString(R.string.tip_not_sdcard));
            }
            return;
        }

        File sdDir = new File(Constant.DOWNLOAD_DIR);
        if (!sdDir.isDirectory()) {
            sdDir.mkdirs();
        }

        // The name comes from the URL's hash code, so the same URL always maps to the same file; a
        // negative hash gives names like "-123.apk".
        final String fileName = url.hashCode() + ".apk";
        final String fullPath = Constant.DOWNLOAD_DIR + fileName;

        // A file already at the path counts as completed with no network access and no map entry,
        // and it is installed at once.
        if (new File(fullPath).exists()) {
            for (AppDownloadListener mListener : mListeners) {
                mListener.onCompleted(context, url, fullPath);
            }

            AppTool.install(context, fullPath);
        } else {
            if (NetWorkUtil.isNetworkAvailable(context)) {
                // Downloads go ahead directly when mobile downloads are allowed or the connection
                // is not mobile; otherwise the user is asked first.
                if (SharedPreferencesUtil.isEnableMobleDownload(context)
                        || !NetWorkUtil.isMobile(context)) {
                    addTask(context, url, fileName);
                } else {
                    showOnlyWifiDialog(context, url, fileName);
                }
            } else {
                for (AppDownloadListener mListener : mListeners) {
                    mListener.onError(context, url, context.getString(R.string.tip_network_error));
                }
            }
        }
    }

    /**
     * The bean is put in the map before the library is told, so the library's callbacks for this
     * URL find an entry to update.
     */
    private void addTask(Context context, String url, String fileName) {

        DownloadBean downloadBean = new DownloadBean();
        downloadBean.downloadUrl = url;
        downloadBean.fileAlias = fileName;
        downloadBean.state = STATE_WAITING;
        mDownloadMap.put(url, downloadBean);

        for (AppDownloadListener mListener : mListeners) {
            mListener.onTaskWaiting(context, url);
        }

        Downloader.getInstance().addTask(context, url, fileName);
    }

    /**
     * State does not change here; the entry becomes STATE_STOP only when the library reports
     * onTaskCancel.
     */
    public void stopTask(Context context, String url) {
        Downloader.getInstance().stopTask(context, url);
    }

    public void stopAllTask(Context context) {
        Downloader.getInstance().stopAllTask(context);
    }

    /**
     * Re-queues every tracked entry, stopped or not, with its saved alias, and marks each as
     * waiting before the library reports a start.
     */
    public void restartAllTask(Context context) {
        for (DownloadBean mDownload : mDownloadMap.values()) {
            mDownload.state = STATE_WAITING;
            Downloader.getInstance().addTask(context, mDownload.downloadUrl, mDownload.fileAlias);
        }
    }

    /**
     * Offers three choices when on mobile data without permission: cancel, download this time, or
     * always allow. Only the last one saves the preference and broadcasts the change.
     */
    private void showOnlyWifiDialog(final Context context, final String url, final String fileName) {
        NetRemindDialog mNetRemindDialog = new NetRemindDialog(context);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // cancel the download
                    case NetRemindDialog.ITEM_CANCEL:
                        // Drops any stale entry so isDownloading(url) is false, and reports the
                        // cancel with the path the file would have had.
                        mDownloadMap.remove(url);
                        for (AppDownloadListener mListener : mListeners) {
                            mListener.onDownloadCancel(context, url, Downloader.getInstance().getDownloadPath(context) + fileName);
                        }
                        break;
                    // download this time over mobile network
                    case NetRemindDialog.ITEM_THIS_TIME:
                        addTask(context, url, fileName);
                        break;
                    // always allow downloads over mobile network
                    case NetRemindDialog.ITEM_ALWAY:
                        SharedPreferencesUtil.setEnableMobleDownload(context, true);
                        Intent mIntent = new Intent(Constant.ACTION_CHANGE_DOWNLOAD_SETTING);
                        mIntent.putExtra(Constant.INTENT_KEY_MOBLE_DOWNLOAD, true);
                        context.sendBroadcast(mIntent);
                        addTask(context, url, fileName);
                        break;
                }
            }
        };

        mNetRemindDialog.setDialogOnClickListener(listener);
        mNetRemindDialog.show();
    }

    /**
     * Bridges library callbacks to app listeners. Events for URLs not in mDownloadMap are ignored,
     * so only tasks started through addTask or restartAllTask are reported.
     */
    class DownloadListener extends abstractDownloadListener {

        @Override
        public void onTaskStart(Context context, String url, String savePath) {
            DownloadBean downloadInfo = mDownloadMap.get(url);
            if (downloadInfo != null) {
                downloadInfo.savePath = savePath;
                downloadInfo.state = STATE_DOWNLOADING;
                for (AppDownloadListener mListener : mListeners) {
                    mListener.onDownloadStart(context, url, savePath);
                }
            }
        }

        @Override
        public void onUpdateProgress(Context context, String url, String savePath, float percent, long completed, long total, float speed, long msRemaining) {
            DownloadBean downloadInfo = mDownloadMap.get(url);
            if (downloadInfo != null) {
                // The cast truncates, so 99.7 percent is stored and reported as 99.
                downloadInfo.progress = (int) percent;
                for (AppDownloadListener mListener : mListeners) {
                    mListener.onUpdateProgress(context, url, (int) percent);
                }
            }
        }

        @Override
        public void onCompleted(Context context, String url, String softName, String savePath) {
            // Removing the entry on completion means isDownloading no longer counts this URL once
            // the installer has been started.
            if (mDownloadMap.containsKey(url)) {
                mDownloadMap.remove(url);
                for (AppDownloadListener mListener : mListeners) {
                    mListener.onCompleted(context, url, savePath);
                }
                AppTool.install(context, savePath);
            }
        }

        @Override
        public void onTaskCancel(Context context, String url, long completed, String savePath) {
            DownloadBean downloadInfo = mDownloadMap.get(url);
            if (downloadInfo != null) {
                // Unlike completion or error, a cancel keeps the entry, marked STATE_STOP, so
                // restartAllTask can queue it again.
                downloadInfo.state = STATE_STOP;
                for (AppDownloadListener mListener : mListeners) {
                    mListener.onDownloadCancel(context, url, savePath);
                }
            }
        }

        @Override
        public void onError(Context context, String url, int errorCode, String message) {
            if (mDownloadMap.containsKey(url)) {
                mDownloadMap.remove(url);
                // Not-enough-space, I/O and disconnect codes are replaced with localized tips; any
                // other code passes the library's message through unchanged.
                if (errorCode == Error.ERROR_NOT_ENOUGH_SPACE.getCode()) {
                    message = context.getString(R.string.tip_not_enough_space);
                } else if (errorCode == Error.ERROR_IOEXCEPTION.getCode() || errorCode == Error.ERROR_NETWORK_DISCONNECTED.getCode()) {
                    message = context.getString(R.string.tip_network_error);
                }

                for (AppDownloadListener mListener : mListeners) {
                    mListener.onError(context, url, message);
                }
            }
        }

        @Override
        public void onFileExist(Context context, String url, String savePath) {
            // Treated as a normal completion, passing savePath as the name too; it only acts if
            // the URL is tracked.
            onCompleted(context, url, savePath, savePath);
        }
    }
}
