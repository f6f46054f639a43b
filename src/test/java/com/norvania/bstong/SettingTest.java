/*
 * Checks the mobile-download switch: clicking it writes the preference, a newly built settings
 * screen reads the value back, and a broadcast with the setting's action turns the switch off both
 * on screen and in storage.
 */
package com.norvania.bstong;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ToggleButton;

import com.norvania.bstong.constants.Constant;
import com.norvania.bstong.ui.activity.SettingActivity;
import com.norvania.bstong.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void theSwitchStoresMobileDownloadsAndFollowsTheBroadcast() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.toggleButton);
        // The switch starts off because no value has been stored in this test's preferences yet.
        assertFalse(toggle.isChecked());

        toggle.performClick();
        assertTrue(SharedPreferencesUtil.isEnableMobleDownload(activity));
        assertTrue(Robolectric.buildActivity(SettingActivity.class).setup().get()
                .<ToggleButton>findViewById(R.id.toggleButton).isChecked());

        activity.sendBroadcast(new Intent(Constant.ACTION_CHANGE_DOWNLOAD_SETTING)
                .putExtra(Constant.INTENT_KEY_MOBLE_DOWNLOAD, false));
        // Idling delivers the broadcast to the screen's registered receiver before the checks.
        TestSupport.idle();
        assertFalse(toggle.isChecked());
        assertFalse(SharedPreferencesUtil.isEnableMobleDownload(activity));

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
