/*
 * Static helpers that check whether a package is installed and open the system screens to install,
 * uninstall or launch an app. Each screen is started with FLAG_ACTIVITY_NEW_TASK where set, so a
 * non-Activity context works.
 */
package com.norvania.bstong.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

public class AppTool {

    private static final String SCHEME = "package";

    public static boolean isInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Throws NameNotFoundException when the package is absent. installed then stays false.
            packageManager.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * An empty or null path only shows a failure toast.
     */
    public static void install(Context context, String apkPath) {
        if (!TextUtils.isEmpty(apkPath)) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String type = "application/vnd.android.package-archive";
            File file = new File(apkPath);
            intent.setDataAndType(Uri.fromFile(file), type);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 卸载应用程序
     *
     * @param context
     * @param appPackageName
     */
    public static void uninstall(Context context, String appPackageName) {
        // appPackageName must be non-null. The app's own package is never uninstalled this way.
        if (!appPackageName.equals(context.getPackageName())) {
            Uri uri = Uri.fromParts(AppTool.SCHEME, appPackageName, null);
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                // A start failure is shown as a toast, but only when the exception carries a
                // message.
                String msg = e.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 启动/打开应用程序
     *
     * @param context
     * @param appPackageName
     */
    public static void launch(Context context, String appPackageName) {
        if (!appPackageName.equals(context.getPackageName())) {
            PackageManager packageManager = context.getPackageManager();
            // This is null when the package has no launchable activity. startActivity then throws,
            // and that exception is ignored below.
            Intent intent = packageManager.getLaunchIntentForPackage(appPackageName);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
}
