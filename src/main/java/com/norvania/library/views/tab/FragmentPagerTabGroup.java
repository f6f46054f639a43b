package com.norvania.library.views.tab;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;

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
				return mFragments.get(position);
			}

			@Override
			public int getCount() {
				return mFragments.size();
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
		mAdapter.notifyDataSetChanged();
	}

	public void setCurrentTab(int position) {
		setCurrentItem(position);
	}

	public Fragment getCurrentFragment() {
		return getFragment(getCurrentItem());
	}

	public Fragment getFragment(int position) {
		return mFragments.get(position);
	}
}
