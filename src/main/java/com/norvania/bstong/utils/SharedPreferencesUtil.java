/*
 * Stores one boolean for mobile downloads in the private "config" preferences file.
 */
package com.norvania.bstong.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	
	private static final String PREFERENCE_NAME = "config";
	
	private static final String KEY_ENABLE_MOBILE_DOWNLOAD = "ENABLE_MOBILE_DOWNLOAD";
	
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}
	
	public static void setEnableMobleDownload(Context context, boolean enabled) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(KEY_ENABLE_MOBILE_DOWNLOAD, enabled);
		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}
	
	public static boolean isEnableMobleDownload(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		// Defaults to false when never set.
		return sp.getBoolean(KEY_ENABLE_MOBILE_DOWNLOAD, false);
	}
	
}
