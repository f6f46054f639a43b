/*
 * Sends debug messages to Logcat under the tag Downloader.
 */
package com.norvania.library.downloader.util;

import android.util.Log;

public class Logger {

	private static final String TAG = "Downloader";

	public static void show(String msg) {
		Log.d(TAG, msg);
	}
}
