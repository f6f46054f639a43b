/*
 * Small network helpers: opening a URL in a browser, and asking NetworkUnit whether any network is
 * connected or whether the active one is mobile.
 */
package com.norvania.bstong.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.norvania.library.downloader.util.NetworkUnit;

public class NetWorkUtil {

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context, such as the application, start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUnit.isNetworkAvailable(context);
    }

    /**
     * True when the active network is a mobile one.
     */
    public static boolean isMobile(Context context) {
        NetworkInfo info = NetworkUnit.getActiveNetworkInfo(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
