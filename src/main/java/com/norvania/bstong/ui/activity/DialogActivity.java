/*
 * Shows NetRemindDialog as the activity's only content and acts on the choice. "Always" saves the
 * mobile-download preference, broadcasts the change and then restarts all tasks; "this time" only
 * restarts them; any other choice does nothing. The activity finishes after every choice.
 */
package com.norvania.bstong.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.norvania.bstong.constants.Constant;
import com.norvania.bstong.download.DownloadManager;
import com.norvania.bstong.utils.SharedPreferencesUtil;
import com.norvania.bstong.view.NetRemindDialog;

/**
 * Opened by NetWorkReceiver after it stopped the downloads on a mobile network: asks whether to
 * go on over the mobile network, then finishes.
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetRemindDialog dialog = new NetRemindDialog(this);
        dialog.setDialogOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case NetRemindDialog.ITEM_ALWAY:
                        SharedPreferencesUtil.setEnableMobleDownload(DialogActivity.this, true);
                        // SettingActivity listens for this action, so an open settings screen
                        // flips its toggle to match.
                        Intent intent = new Intent(Constant.ACTION_CHANGE_DOWNLOAD_SETTING);
                        intent.putExtra(Constant.INTENT_KEY_MOBLE_DOWNLOAD, true);
                        sendBroadcast(intent);
                        // then restarts the tasks as for this time
                    case NetRemindDialog.ITEM_THIS_TIME:
                        DownloadManager.getInstance().restartAllTask(getApplicationContext());
                        break;
                    default:
                        break;
                }
                // Finishing on every choice, cancel included, leaves the tasks stopped unless one
                // of the restart cases ran.
                finish();
            }
        });
        dialog.show();
    }
}
