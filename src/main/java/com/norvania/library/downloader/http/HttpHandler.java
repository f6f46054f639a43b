/*
 * Runs one HTTP download as an AsyncTask: doInBackground signals a start, then streams the
 * response into the save path. onProgressUpdate and onPostExecute turn these results into
 * AjaxCallBack calls on the main thread. DownloadException and IOException never leave the
 * background thread; they come back as a DownloadException result, which onPostExecute tells apart
 * from the File of a success. stop and setOnlyWifi only set volatile flags. checkState reads these
 * flags before connecting and before each buffer is written, so they take effect when the next
 * read returns.
 */
package com.norvania.library.downloader.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.norvania.library.downloader.exception.DownloadException;
import com.norvania.library.downloader.exception.Error;
import com.norvania.library.downloader.util.NetworkUnit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个正在进行的下载，数据在后台线程中读取，回调在主线程中执行
 */
public class HttpHandler<T> extends AsyncTask<Object, Long, Object> {

	private final Context mContext;
	private final String mUrl;
	private final String mSavePath;
	private final boolean mIsResume;
	private final AjaxCallBack<T> mCallBack;

	private volatile boolean mStopped;
	private volatile boolean mOnlyWifi;
	private long mTotal;

	HttpHandler(Context context, String url, String savePath, boolean isResume,
			AjaxCallBack<T> callBack) {
		mContext = context;
		mUrl = url;
		mSavePath = savePath;
		mIsResume = isResume;
		mCallBack = callBack;
	}

	/**
	 * 停止下载，回调onFailure(USER_SOTP)
	 */
	public void stop() {
		mStopped = true;
	}

	/**
	 * 仅在WIFI下下载，其他网络下回调onFailure(ERROR_NETWORK_DISCONNECTED)
	 */
	public void setOnlyWifi(boolean onlyWifi) {
		mOnlyWifi = onlyWifi;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// An empty publishProgress is the start signal: onProgressUpdate calls onStart when it
		// gets no values.
		publishProgress();
		try {
			return download();
		} catch (DownloadException e) {
			return e;
		} catch (IOException e) {
			return new DownloadException(Error.ERROR_IOEXCEPTION);
		}
	}

	private File download() throws IOException, DownloadException {
		checkState();
		File file = new File(mSavePath);
		// Resuming continues from the current file size; for example, 1000 bytes on disk sends
		// "Range: bytes=1000-".
		long start = mIsResume && file.exists() ? file.length() : 0;
		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			if (start > 0) {
				connection.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
				throw new DownloadException(Error.ERROR_IOEXCEPTION);
			}
			// A 200 means the server ignored the range and sent the whole file, so counting
			// restarts at 0 and the stream below overwrites the file instead of appending to it.
			if (status == HttpURLConnection.HTTP_OK) {
				start = 0;
			}
			long length = connection.getContentLengthLong();
			// getContentLengthLong is -1 when the server gives no length. mTotal then starts at
			// start - 1 and is corrected in the loop, and the space check below cannot fail.
			mTotal = start + length;
			File dir = file.getAbsoluteFile().getParentFile();
			dir.mkdirs();
			if (length > dir.getUsableSpace()) {
				throw new DownloadException(Error.ERROR_NOT_ENOUGH_SPACE);
			}
			long current = start;
			long startTime = SystemClock.elapsedRealtime();
			byte[] buffer = new byte[8192];
			try (InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file, start > 0)) {
				int count;
				while ((count = in.read(buffer)) != -1) {
					checkState();
					out.write(buffer, 0, count);
					current += count;
					// 服务器未给出长度时，总长即已收到的字节数
					if (length < 0) {
						mTotal = current;
					}
					// elapsed is at least 1 ms so the division never hits zero. Speed counts only
					// this session's bytes: 32768 new bytes in 500 ms gives 65536 bytes/s, and
					// with 32768 bytes still to come the remaining time is 500 ms.
					long elapsed = Math.max(1, SystemClock.elapsedRealtime() - startTime);
					long speed = (current - start) * 1000 / elapsed;
					long remainTime = speed > 0 ? (mTotal - current) * 1000 / speed : 0;
					publishProgress(current, speed, remainTime);
				}
			}
		} finally {
			connection.disconnect();
		}
		return file;
	}

	private void checkState() throws DownloadException {
		if (mStopped || isCancelled()) {
			throw new DownloadException(Error.USER_SOTP);
		}
		if (mOnlyWifi) {
			NetworkInfo info = NetworkUnit.getActiveNetworkInfo(mContext);
			if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
				throw new DownloadException(Error.ERROR_NETWORK_DISCONNECTED);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		if (values.length == 0) {
			mCallBack.onStart(mContext, this, mUrl, mSavePath);
		} else {
			mCallBack.onLoading(mContext, this, mUrl, mTotal, values[0], values[1], values[2]);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		if (result instanceof DownloadException) {
			mCallBack.onFailure(mContext, this, mUrl, (DownloadException) result);
		} else {
			mCallBack.onSuccess(mContext, this, mUrl, (T) result, mTotal);
		}
	}
}
