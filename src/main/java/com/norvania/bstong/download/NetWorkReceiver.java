/*
 * Runs on each broadcast it receives. If the device is on mobile data, a download is active and
 * mobile downloads are not allowed, it stops every task and opens DialogActivity so the user can
 * decide. The check runs in a posted runnable instead of inline.
 */
package com.norvania.bstong.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.norvania.bstong.ui.activity.DialogActivity;
import com.norvania.bstong.utils.Logger;
import com.norvania.bstong.utils.NetWorkUtil;
import com.norvania.bstong.utils.SharedPreferencesUtil;

public class NetWorkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        // The Handler binds to the looper of the thread calling onReceive, so the check runs later
        // on that same thread.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                if (NetWorkUtil.isMobile(context) && DownloadManager
                        .getInstance().isDownloading()
                        && !SharedPreferencesUtil
                        .isEnableMobleDownload(context)) {

                    Logger.d("asuka", "NetWorkReceiver!! isMobile!!!");
                    DownloadManager.getInstance().stopAllTask(context);
                    Intent mIntent = new Intent(context,
                            DialogActivity.class);
                    // Required because a receiver's context is not an Activity, so the dialog
                    // needs a new task to start.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);
                }
            }
        });

    }

}
