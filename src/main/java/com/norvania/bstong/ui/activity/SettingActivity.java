/*
 * Settings screen with one toggle for downloading on mobile networks. The toggle starts from the
 * stored preference and writes every change back to it. A receiver registered for
 * ACTION_CHANGE_DOWNLOAD_SETTING in onCreate and removed in onDestroy keeps the toggle in step
 * with changes made on other screens.
 */
package com.norvania.bstong.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvania.bstong.R;
import com.norvania.bstong.constants.Constant;
import com.norvania.bstong.utils.SharedPreferencesUtil;

/**
 * 设置界面
 */
public class SettingActivity extends GestureFinishActivity {

    private ToggleButton mToggleButton;

    /**
     * Follows changes made elsewhere, such as the "always" choice of NetRemindDialog.
     */
    private BroadcastReceiver mSettingChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // setChecked fires the change listener when the state differs, so the value from the
            // broadcast is written to the preference again. A missing extra counts as false.
            mToggleButton.setChecked(intent.getBooleanExtra(Constant.INTENT_KEY_MOBLE_DOWNLOAD, false));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        TextView titleTV = (TextView) findViewById(R.id.tv_title);
        titleTV.setText(R.string.setting);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mToggleButton = (ToggleButton) findViewById(R.id.toggleButton);
        mToggleButton.setChecked(SharedPreferencesUtil.isEnableMobleDownload(this));
        mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtil.setEnableMobleDownload(SettingActivity.this, isChecked);
            }
        });

        // Registered after mToggleButton is assigned, so onReceive never sees it null; the
        // matching unregister is in onDestroy.
        registerReceiver(mSettingChangedReceiver, new IntentFilter(Constant.ACTION_CHANGE_DOWNLOAD_SETTING));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mSettingChangedReceiver);
        super.onDestroy();
    }
}
