/*
 * Base activity that reports each resume and pause to TDHelper, giving subclasses page tracking
 * through their super calls.
 */
package com.norvania.bstong.ui.activity;

import android.app.Activity;

import com.norvania.bstong.utils.TDHelper;

/**
 * TD统计的基类Activity
 *
 */
public class TDActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        TDHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TDHelper.onPause(this);
    }

}
