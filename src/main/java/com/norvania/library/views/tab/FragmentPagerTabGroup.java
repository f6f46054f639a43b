/*
 * ViewPager whose pages are fragments created once in addTab, kept in a list and served by a
 * FragmentPagerAdapter built in setup. Page selections are passed on to the TabChangedListener.
 * setCurrentTab can force a tab's fragment to be attached before the pager's own layout.
 */
package com.norvania.library.views.tab;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个标签是一个Fragment的分页视图，左右滑动切换标签
 */
public class FragmentPagerTabGroup extends BaseTabGroup {

	private final List<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;

	public FragmentPagerTabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 绑定到所在FragmentActivity的FragmentManager，须在addTab之前调用
	 */
	public void setup() {
		mAdapter = new FragmentPagerAdapter(
				((FragmentActivity) getContext()).getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Returns the instance made in addTab, so each position always maps to the same
				// fragment object and its arguments.
				return mFragments.get(position);
			}

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Fragment可能缓存并复用它的视图，先从外层包装中取下，再次attach时才能重新包装
				View view = ((Fragment) object).getView();
				if (view instanceof ViewGroup) {
					((ViewGroup) view).removeAllViews();
				}
				super.destroyItem(container, position, object);
			}
		};
		setAdapter(mAdapter);
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mTabChangedListener != null) {
					mTabChangedListener.onTabChanged(position);
				}
			}
		});
	}

	public void addTab(Class<? extends Fragment> fragmentClass, Bundle args) {
		mFragments.add(Fragment.instantiate(getContext(), fragmentClass.getName(), args));
		// notifyDataSetChanged lets the pager see the new count; this class offers no way to
		// remove a tab.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 切换到该标签，并立即attach它的Fragment，使其在所在Activity首次onResume前已可用
	 */
	public void setCurrentTab(int position) {
		mAdapter.startUpdate(this);
		// Adding the fragment through the adapter and committing in finishUpdate attaches it
		// without waiting for the pager's layout pass.
		mAdapter.instantiateItem(this, position);
		mAdapter.finishUpdate(this);
		setCurrentItem(position);
	}

	public Fragment getCurrentFragment() {
		return getFragment(getCurrentItem());
	}

	public Fragment getFragment(int position) {
		return mFragments.get(position);
	}
}
