/*
 * Thin wrappers over TCAgent analytics. The lifecycle and page calls skip a null activity, and
 * every call except init and setReportUncaughtExceptions is gated by mEnable.
 */
package com.norvania.bstong.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;

public class TDHelper {

	/**
	 * Package-visible and true by default. Setting it false silences tracking without removing
	 * call sites.
	 */
	static boolean mEnable = true;

	public static void onResume(Activity activity) {
		if (activity != null && mEnable) {
			TCAgent.onResume(activity);
		}
	}

	public static void onPause(Activity activity) {
		if (activity != null && mEnable) {
			TCAgent.onPause(activity);
		}
	}

	public static void onPageStart(Activity activity, String pageName) {
		if (activity != null && mEnable) {
			TCAgent.onPageStart(activity, pageName);
		}

	}

	public static void onPageEnd(Activity activity, String pageName) {
		if (activity != null && mEnable) {
			TCAgent.onPageEnd(activity, pageName);
		}

	}

	public static void init(Application application) {
		TCAgent.init(application);
	}

	public static void setReportUncaughtExceptions(boolean allow) {
		TCAgent.setReportUncaughtExceptions(allow);
	}

	/**
	 * No null check on the context here, unlike the activity-based methods.
	 */
	public static void onEvent(Context activity, String eventId, String label,
			HashMap<String, String> params) {
		if (mEnable) {
			TCAgent.onEvent(activity, eventId, label, params);
		}
	}

	public static void onEvent(Context activity, String eventId, String label) {
		if (mEnable) {
			TCAgent.onEvent(activity, eventId, label);
		}
	}

	public static void onEvent(Context activity, String eventId) {
		if (mEnable) {
			TCAgent.onEvent(activity, eventId);
		}
	}
}
