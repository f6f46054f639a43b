/*
 * Runs one shared download manager that fetches URLs over HTTP into a chosen directory, keeps each
 * unfinished task under its URL, and reports progress, completion, errors and cancellations to
 * registered listeners. addTask passes each URL to HttpDownload along with the shared callBack,
 * then records a DownloadTask in mDownloadMaps and the URL in mDownloadIndex. Only addDownloadTask
 * and removeDownloadTask change these two structures, so they stay in step. The callback methods
 * act only when the reporting handler is still the task's current one. Data is written to a path
 * ending in .tmp and renamed to the plain name once its length checks out.
 */
package com.norvania.library.downloader;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.norvania.library.downloader.exception.DownloadException;
import com.norvania.library.downloader.exception.Error;
import com.norvania.library.downloader.http.AjaxCallBack;
import com.norvania.library.downloader.http.DownloadTask;
import com.norvania.library.downloader.http.HttpDownload;
import com.norvania.library.downloader.http.HttpHandler;
import com.norvania.library.downloader.util.Logger;
import com.norvania.library.downloader.util.NetworkUnit;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多线程下载器
 */
public class Downloader {

	/**
	 * The field is volatile so the double-checked creation in getInstance publishes a fully built
	 * object; destory clears it so the next getInstance creates a new one.
	 */
	private static volatile Downloader downloader = null;

	public static final String POSTFIX_TEMP = ".tmp";

	public static final int WAITING = 0;

	public static final int DOWNLOADING = 1;

	/**
	 * This always ends with "/" once set. addTask and the cancel callbacks join file names
	 * straight onto it, so one of the path setters or getDownloadPath must run before tasks are
	 * added.
	 */
	private String mDownloadDir;

	private DecimalFormat mDecimalFormat = new DecimalFormat("#.00");

	/**
	 * A single callback object is shared by every handler, so each method looks up the task by URL
	 * and filters stale events through isNeedToInform.
	 */
	private AjaxCallBack<File> callBack = new AjaxCallBack<File>() {
		public void onStart(Context context, HttpHandler<File> handler,
				String url, String savePath) {
			if (isNeedToInform(handler, url)) {
				DownloadTask<File> task = mDownloadMaps.get(url);
				// This moves the task from WAITING to DOWNLOADING and replaces its save path with
				// the one the handler reports.
				task.state = DOWNLOADING;
				task.savePath = savePath;
				for (IDownloadListener listener : mDownloadListeners) {
					listener.onTaskStart(context, url, savePath);
				}
			}
		}

		public void onLoading(Context context, HttpHandler<File> handler,
				String url, long total, long current, float speed,
				long remainTime) {
			// For example, current 512 and total 2048 give 25.0.
			float percent = (current / (float) total) * 100;
			if (isNeedToInform(handler, url)) {
				DownloadTask<File> task = mDownloadMaps.get(url);
				task.speed = speed;
				task.remainTime = remainTime;
				task.progress = percent;
				for (IDownloadListener listener : mDownloadListeners) {
					listener.onUpdateProgress(context, url,
							mDownloadMaps.get(url).fileAlias, percent,
							current, total, speed, remainTime);
				}
			}
		}

		public void onSuccess(Context context, HttpHandler<File> handler,
				String url, File file, long length) {
			// Events from a handler that is no longer current are dropped. Completion requires the
			// file on disk to match the reported length; otherwise a length error is reported.
			if (!isNeedToInform(handler, url)) {
				return;
			}
			if (file.length() == length) {
				DownloadTask<File> task = mDownloadMaps.get(url);
				if (rename(task, file)) {
					for (IDownloadListener listener : mDownloadListeners) {
						listener.onCompleted(context, url, mDownloadMaps.get(
								url).fileAlias, getFilePath(url));
					}
				} else {
					onDownloadError(context, url, Error.ERROR_FILE_RENAME_FAILED);
				}
			} else {
				onDownloadError(context, url, Error.ERROR_FILE_LENGTH);
			}
			// The task is removed after any success event that passed the handler check, whether
			// the rename worked or a length or rename error was reported.
			removeDownloadTask(url);
		}

		public void onFailure(Context context, HttpHandler<File> handler,
				String url, Throwable t) {
			if (isNeedToInform(handler, url)) {
				// The cast requires every failure passed here to be a DownloadException.
				DownloadException exception = (DownloadException) t;
				Logger.show("onFailure =" + url + "  " + exception.getMessage());
				// A failure with the user-stop code reports no error and does not remove the task
				// here.
				if (exception.getCode() != Error.USER_SOTP.code) {
					onDownloadError(context, url, exception.getError());
					removeDownloadTask(url);
				}
			}
		}
	};

	/**
	 * This holds every task that has been added and not yet finished, failed, stopped or deleted,
	 * both waiting and downloading.
	 */
	private ConcurrentHashMap<String, DownloadTask<File>> mDownloadMaps = new ConcurrentHashMap<String, DownloadTask<File>>();

	private HttpDownload mHttpDownload = new HttpDownload();

	private List<IDownloadListener> mDownloadListeners = Collections
			.synchronizedList(new LinkedList<IDownloadListener>());

	/**
	 * This keeps the URLs in the order they were added, since the map has no order.
	 * getDownloadTaskList and stopAllTask rely on that order.
	 */
	private List<String> mDownloadIndex = Collections
			.synchronizedList(new ArrayList<String>());

	private Downloader() {
	}

	public static Downloader getInstance() {
		if (null == downloader) {
			synchronized (POSTFIX_TEMP) {
				if (null == downloader)
					downloader = new Downloader();
			}
		}
		return downloader;
	}

	public void destory(Context context) {
		stopAllTask(context);
		mDownloadListeners.clear();
		// A later getInstance builds a fresh instance. Tasks, listeners and the download directory
		// do not carry over.
		downloader = null;
	}

	public synchronized void setDownloadOnlyWifi(boolean isOnlyWifi) {
		// Only tasks present now are changed. Tasks added later are not given this setting here.
		for (DownloadTask<File> task : mDownloadMaps.values()) {
			task.handler.setOnlyWifi(isOnlyWifi);
		}
	}

	/**
	 * Speed is in bytes per second, and only values strictly above each boundary move up a unit.
	 * For example, 1536 gives "1.50 KB/s", exactly 1024 gives "1024.00 B/s", and zero or negative
	 * gives "".
	 */
	public String formatSpeed(float speed) {
		String result = "";
		if (speed > 1024 * 1024) {
			result = mDecimalFormat.format(speed / 1024 / 1024) + " MB/s";
		} else if (speed > 1024) {
			result = mDecimalFormat.format(speed / 1024) + " KB/s";
		} else if (speed > 0) {
			result = mDecimalFormat.format(speed) + " B/s";
		}
		return result;
	}

	public int getDownloadingCount() {
		// The count includes waiting tasks as well as running ones.
		return mDownloadMaps.size();
	}

	private boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	private void removeDownloadTask(String url) {
		mDownloadMaps.remove(url);
		mDownloadIndex.remove(url);
	}

	private void addDownloadTask(String url, DownloadTask<File> task) {
		mDownloadMaps.put(url, task);
		mDownloadIndex.add(url);
	}

	public void setDownloadPath(Context context, String savepath) {

		// The argument is normalised to start and end with "/", so "apk" becomes "/apk/". An empty
		// or null argument selects "/download/" under external storage.
		String path = savepath;
		if (!TextUtils.isEmpty(path)) {
			if (!path.startsWith("/"))
				path = "/" + path;
			if (!path.endsWith("/"))
				path = path + "/";
		}

		if (hasSDCard()) {
			File root = android.os.Environment.getExternalStorageDirectory();
			File dirs = null;
			if (TextUtils.isEmpty(path)) {
				dirs = new File(root.getAbsolutePath() + "/download/");
			} else {
				dirs = new File(root.getAbsolutePath() + path);
			}

			if (!dirs.isDirectory()) {
				dirs.mkdirs();
			}
			mDownloadDir = dirs.getAbsolutePath();
		} else {
			// Without mounted external storage, the argument is ignored and the app's internal
			// files directory is used.
			mDownloadDir = context.getFilesDir().getAbsolutePath();
		}

		if (!mDownloadDir.endsWith("/"))
			mDownloadDir += "/";
	}

	public void setDownloadAbsolutePath(Context context, String savepath) {

		if (!TextUtils.isEmpty(savepath)) {
			File dirs = new File(savepath);
			if (!dirs.isDirectory()) {
				dirs.mkdirs();
			}
			// The given path is used as it is. mkdirs failing does not stop it from being set.
			mDownloadDir = savepath;
		} else {
			setDownloadPath(context, "");
		}

		if (!mDownloadDir.endsWith("/"))
			mDownloadDir += "/";
	}

	public String getDownloadPath(Context context) {
		// A lazily set default is the "/download/" folder on external storage, or the internal
		// files directory.
		if (TextUtils.isEmpty(mDownloadDir))
			setDownloadPath(context, null);
		return mDownloadDir;
	}

	public synchronized void registerListener(IDownloadListener listener) {
		if (listener != null && !mDownloadListeners.contains(listener)) {
			mDownloadListeners.add(listener);
		}
	}

	public void removeListener(IDownloadListener listener) {
		mDownloadListeners.remove(listener);
	}

	private List<DownloadTask<File>> getDownloadTaskList() {
		List<DownloadTask<File>> tasks = new ArrayList<DownloadTask<File>>();
		for (int i = 0; i < mDownloadIndex.size(); i++) {
			DownloadTask<File> task = mDownloadMaps.get(mDownloadIndex.get(i));
			if (task != null) {
				// Each task is copied, so the list still holds the tasks after stopAllTask removes
				// them from the map.
				tasks.add(new DownloadTask<File>(task));
			}
		}
		return tasks;
	}

	/**
	 * 设置线程池数量,会重新启动线程
	 * 
	 * @param size
	 *            线程池数量
	 */
	public synchronized void setTaskLimit(Context context, int size) {
		if (size > 0) {
			// The snapshot is taken before stopAllTask clears the map and index. Each task is then
			// added again in its original order with a new handler, so listeners see a cancel and
			// then a waiting event for every task.
			List<DownloadTask<File>> downloadTaskList = getDownloadTaskList();
			stopAllTask(context);
			mHttpDownload.setHttpThreadCount(size);
			if (downloadTaskList.size() > 0) {
				for (int i = 0; i < downloadTaskList.size(); i++) {
					DownloadTask<File> task = downloadTaskList.get(i);
					if (task != null) {
						addTask(context, task.url, task.fileAlias);
					}
				}
			}
		}
	}

	private void onDownloadError(Context context, String url, Error error) {
		for (IDownloadListener listener : mDownloadListeners) {
			listener.onError(context, url, error.code, error.message);
		}
	}

	/**
	 * 添加下载任务
	 * 
	 * @param url
	 *            任务的URL
	 * @param filename
	 *            文件名称
	 */
	public synchronized void addTask(Context context, String url,
			String filename) {
		if (context == null || url == null || filename == null) {
			throw new IllegalArgumentException(
					Error.ERROR_PARAM_NULL_POINTER.message);
		}

		StringBuffer filePath = new StringBuffer(mDownloadDir + filename);
		// A finished file under the target name wins over everything else: listeners get
		// onFileExist and no task is created, even if the same URL is already running.
		if (new File(filePath.toString()).exists()) {
			for (IDownloadListener listener : mDownloadListeners) {
				listener.onFileExist(context, url, filePath.toString());
			}
			return;
		}

		if (mDownloadMaps.containsKey(url)) {
			for (IDownloadListener listener : mDownloadListeners) {
				listener.onTaskExist(context, url);
			}
		} else {
			if (NetworkUnit.isNetworkAvailable(context)) {
				// Data goes to "name.tmp". rename later strips the suffix once the download
				// succeeds.
				filePath.append(POSTFIX_TEMP);
				HttpHandler<File> handler = mHttpDownload.download(context, url,
						filePath.toString(), true, callBack);
				// The task is stored after the handler is created. Callbacks that arrive before
				// this line fail the isNeedToInform check because the map has no entry yet.
				addDownloadTask(url,
						new DownloadTask<File>(url, filename, filePath.toString(), handler));
				for (IDownloadListener listener : mDownloadListeners) {
					listener.onTaskWaiting(url, true);
				}
				Logger.show("addTask mapsize =" + mDownloadMaps.size());
			} else {
				onDownloadError(context, url, Error.ERROR_NETWORK_DISCONNECTED);
			}
		}
	}

	/**
	 * 停止任务
	 * 
	 * @param url
	 *            任务的URL
	 */
	public synchronized void stopTask(Context context, String url) {
		DownloadTask<File> task = mDownloadMaps.get(url);
		if (task != null && task.handler != null) {
			task.handler.stop();
			for (IDownloadListener listener : mDownloadListeners) {
				// The reported completed size is always 0, and the path is the final name, not the
				// .tmp file.
				listener.onTaskCancel(context, url, 0, mDownloadDir
						+ task.fileAlias);
			}
			removeDownloadTask(url);
			Logger.show("stopTask mapsize =" + mDownloadMaps.size());
		}
	}

	public synchronized void stopAllTask(Context context) {
		if (mDownloadMaps.size() > 0) {
			List<String> keys = new ArrayList<String>();
			keys.addAll(mDownloadIndex);

			// Keys are copied first because removeDownloadTask changes mDownloadIndex during the
			// loop. Tasks are stopped newest first.
			for (int i = keys.size() - 1; i >= 0; i--) {
				String key = keys.get(i);
				DownloadTask<File> task = mDownloadMaps.get(key);
				task.handler.stop();
				for (IDownloadListener listener : mDownloadListeners) {
					listener.onTaskCancel(context, task.url, 0, mDownloadDir
							+ task.fileAlias);
				}
				removeDownloadTask(key);
			}

			Logger.show("stopTask mapsize =" + mDownloadMaps.size());
		}
	}

	/**
	 * 删除下载任务
	 * 
	 * @param url
	 *            任务的URL
	 */
	public synchronized void deleteTask(Context context, String url) {
		DownloadTask<File> task = mDownloadMaps.get(url);
		if (task != null && task.handler != null) {
			task.handler.stop();
			task.handler.cancel(true);
			// This deletes whatever savePath holds at the moment: the .tmp path, or the path
			// reported in onStart. No listener is notified.
			deleteLocalFile(task.savePath);
			removeDownloadTask(url);
		}
	}

	private void deleteLocalFile(final String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	private boolean isNeedToInform(HttpHandler<File> handler, String url) {
		DownloadTask<File> task = mDownloadMaps.get(url);

		// This compares by reference, so events from a handler stopped by stopTask or setTaskLimit
		// are ignored even after the same URL has been added again.
		if (task != null && task.handler != null && task.handler == handler)
			return true;

		return false;

	}

	private String getFilePath(String url) {
		return mDownloadDir + mDownloadMaps.get(url).fileAlias;
	}

	private boolean rename(DownloadTask<File> task, File file) {
		boolean result = false;
		String filePath = file.getPath();
		// This cuts the last four characters, the length of ".tmp", so "dir/a.apk.tmp" becomes
		// "dir/a.apk". savePath changes only if renameTo succeeds.
		String newPath = filePath.substring(0,
				filePath.length() - POSTFIX_TEMP.length());
		File newFile = new File(newPath);
		if (file.renameTo(newFile)) {
			task.savePath = newPath;
			result = true;
		}
		return result;
	}
}
