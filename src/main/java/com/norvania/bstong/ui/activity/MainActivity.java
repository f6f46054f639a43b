/*
 * Home screen that pages the app list nine entries per page. Each page is a GridFragment told its
 * index through a bundle, and a row of dot images marks the current page. Tab changes update the
 * dots and move the fragments' onPageStart and onPageEnd calls, using mLastPosition as the page
 * being left. Back with an empty fragment back stack needs a second press within three seconds to
 * exit. It extends FragmentActivity rather than TDActivity, so it makes its own TDHelper resume
 * and pause calls.
 */
package com.norvania.bstong.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvania.bstong.R;
import com.norvania.bstong.constants.Constant;
import com.norvania.bstong.ui.fragment.BaseFragment;
import com.norvania.bstong.ui.fragment.GridFragment;
import com.norvania.bstong.utils.Logger;
import com.norvania.bstong.utils.TDHelper;
import com.norvania.library.views.tab.BaseTabGroup;
import com.norvania.library.views.tab.FragmentPagerTabGroup;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

    private FragmentPagerTabGroup mTabFragments;
    private ArrayList<ImageView>  pointViews;

    private boolean mIsPressedBack = false;
    private int     mLastPosition  = 0;
    /**
     * Clears the pressed-back flag when the delayed message fires, which closes the window for a
     * second press.
     */
    private Handler mExitHandler   = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mIsPressedBack = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (Constant.columns != null) {
            Logger.d(" size >>>" + Constant.columns.size());
        }
        initView();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fm = getSupportFragmentManager();
            int stackCount = fm.getBackStackEntryCount();

            // The first press shows the toast and consumes the key. A second press within 3 s
            // reaches super and exits. Each press re-arms the timer, so the 3 s window restarts
            // from the latest press.
            if (stackCount == 0) { // 如果回退栈为空
                mExitHandler.removeMessages(0);
                mExitHandler.sendEmptyMessageDelayed(0, 3 * 1000);
                if (!mIsPressedBack) {
                    mIsPressedBack = true;
                    Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });

        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });

        mTabFragments = (FragmentPagerTabGroup) findViewById(R.id.fragment_main_pager);
        mTabFragments.setup();
        LinearLayout pointLayout = (LinearLayout) findViewById(R.id.pointLayout);
        pointViews = new ArrayList<ImageView>();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.sider_width), getResources().getDimensionPixelSize(R.dimen.sider_height));
        lp.setMargins(20, 10, 20, 10);
        // Page count is the ceiling of entries divided by nine; for example 20 entries give 2 full
        // pages plus 1 partial, so 3, and 18 give exactly 2.
        int count = Constant.columns.size() % 9 == 0 ? (Constant.columns.size() / 9) : (Constant.columns.size() / 9 + 1);
        for (int i = 0; i < count; i++) {
            mTabFragments.addTab(GridFragment.class, createBundle(i));
            ImageView pointView = new ImageView(this);
            pointView.setLayoutParams(lp);
            // Only the first dot starts selected, matching setCurrentTab(0) below.
            pointView.setImageResource(i == 0 ? R.drawable.sider_selected : R.drawable.sider_normal);
            pointViews.add(pointView);
            pointLayout.setGravity(Gravity.CENTER);
            pointLayout.addView(pointView);
        }

        mTabFragments.setOnTabChangeListener(new BaseTabGroup.TabChangedListener() {
            @Override
            public void onTabChanged(int position) {
                // Order matters: pageChangeTD uses mLastPosition as the page being left, so it
                // must be updated only afterwards.
                pointViews.get(mLastPosition).setImageResource(R.drawable.sider_normal);
                pointViews.get(position).setImageResource(R.drawable.sider_selected);
                MainActivity.this.pageChangeTD();
                mLastPosition = position;
            }
        });

        mTabFragments.setCurrentTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TDHelper.onResume(this);
        // Restarts page tracking for the visible fragment, balancing the onPageEnd sent in
        // onPause.
        BaseFragment baseFragment = (BaseFragment) mTabFragments.getCurrentFragment();
        if (baseFragment != null) {
            baseFragment.onPageStart();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        TDHelper.onPause(this);
        BaseFragment baseFragment = (BaseFragment) mTabFragments.getCurrentFragment();
        if (baseFragment != null) {
            baseFragment.onPageEnd();
        }
    }

    private void pageChangeTD() {
        // Ends tracking on the page being left before starting it on the new current one.
        BaseFragment lastFragment = (BaseFragment) mTabFragments.getFragment(mLastPosition);
        if (lastFragment != null) {
            lastFragment.onPageEnd();
        }
        BaseFragment baseFragment = (BaseFragment) mTabFragments.getCurrentFragment();
        if (baseFragment != null) {
            baseFragment.onPageStart();
        }
    }

    private Bundle createBundle(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt(Constant.INDEX, index);
        return bundle;
    }
}
