/*
 * ViewPager base holding one TabChangedListener, which subclasses notify with the new position.
 * Setting a listener replaces the previous one, and null clears it.
 */
package com.norvania.library.views.tab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 标签组的基类，切换标签时通知TabChangedListener
 */
public abstract class BaseTabGroup extends ViewPager {

	public interface TabChangedListener {
		void onTabChanged(int position);
	}

	protected TabChangedListener mTabChangedListener;

	public BaseTabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTabChangeListener(TabChangedListener listener) {
		mTabChangedListener = listener;
	}
}
