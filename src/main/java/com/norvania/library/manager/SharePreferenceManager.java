/*
 * Stores FloatView's last X and Y position in a private preferences file of its own, and each
 * getter falls back to the caller's default when nothing was saved. getInstance builds a new
 * manager on every call, and each setter applies its own edit, so X and Y are written separately.
 */
package com.norvania.library.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvania.library.views.floatview.FloatView;

/**
 * 库的SharedPreferences存取
 */
public class SharePreferenceManager {

	private final SharedPreferences mFloatViewPreferences;

	private SharePreferenceManager(Context context) {
		mFloatViewPreferences = context.getSharedPreferences(FloatView.SHAREPREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	public static SharePreferenceManager getInstance(Context context) {
		return new SharePreferenceManager(context);
	}

	public void setFloatViewLastPositionX(int x) {
		mFloatViewPreferences.edit().putInt(FloatView.KEY_START_X, x).apply();
	}

	public void setFloatViewLastPositionY(int y) {
		mFloatViewPreferences.edit().putInt(FloatView.KEY_START_Y, y).apply();
	}

	public int getFloatViewLastPositionX(int defaultX) {
		return mFloatViewPreferences.getInt(FloatView.KEY_START_X, defaultX);
	}

	public int getFloatViewLastPositionY(int defaultY) {
		return mFloatViewPreferences.getInt(FloatView.KEY_START_Y, defaultY);
	}
}
