/*
 * Downloads an APK from a URL passed in the start intent and shows its progress in one status-bar
 * notification. On success it opens the system package installer for the file. onStartCommand
 * checks the URL, showNotification builds mConfig from a ConfigBuilder, and only then does
 * startDownload run, because the save path and every callback read mConfig. The callbacks from
 * createDownloadCallBack update that one notification in place under NOTIFCATION_ID and stop the
 * service once the download fails or finishes. Subclasses can override createUpdateConfig,
 * createDownloadCallBack and startInstall.
 */
package com.norvania.library.updater;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.norvania.library.downloader.http.AjaxCallBack;
import com.norvania.library.downloader.http.HttpDownload;
import com.norvania.library.downloader.http.HttpHandler;

import java.io.File;

public class UpdateService extends Service {

    /**
     * Rebuilt for every accepted start command; getFileSavePath and the download callbacks read
     * it, so it must be set before a download begins.
     */
    protected UpdateConfig mConfig;

    /**
     * Every notify and cancel in this service uses this one id, so each update replaces the same
     * notification instead of adding another.
     */
    public final static int NOTIFCATION_ID = 201;
    public static final String INTENT_DOWNLOAD_URL = "download_url";

    private HttpDownload mHttpDownload;
    protected NotificationManager mNotificationManager;

    /**
     * Holds the notification builder plus the texts and save path copied from a ConfigBuilder; the
     * private constructor means instances come only from ConfigBuilder.build.
     */
    static class UpdateConfig {

        private String startTickerText;
        private String downloadingText;
        private String failedTickerText;
        private String failedText;
        private String savePath;

        private NotificationCompat.Builder builder;
        private RemoteViews contentView;

        private UpdateConfig() {
        }

        /**
         * Builds a new Notification from the builder's current state on each call, so it is called
         * again after every change before notifying.
         */
        public Notification getNotification() {
            return builder.build();
        }

        /**
         * Skipped when a custom RemoteViews was supplied, because that layout replaces the
         * standard one that shows the builder's progress and text; setContentText below follows
         * the same rule.
         */
        public void setProgress(int max, int progress, boolean indeterminate) {
            if (contentView == null) {
                builder.setProgress(max, progress, indeterminate);
            }
        }

        public void setContentText(String text) {
            if (contentView == null) {
                builder.setContentText(text);
            }
        }

        public RemoteViews getContentView() {
            return contentView;
        }

        public void setOngoing(boolean flag) {
            builder.setOngoing(flag);
        }

        public void setAutoCancel(boolean flag) {
            builder.setAutoCancel(flag);
        }

    }

    /**
     * Collects the notification's look and the save directory, with defaults taken from the app's
     * icon, label and storage in the constructor; build copies the values into a fresh
     * UpdateConfig.
     */
    public static class ConfigBuilder {

        private RemoteViews contentView;

        private int smallIconResourceID = -1;
        private Bitmap largeIcon;
        private String titleText;

        private String startTickerText;
        private String failedTickerText;

        private PendingIntent pendingIntent;

        private String readyText;
        private String downloadingText;
        private String failedText;
        private String savePath;
        
        /**
         * Private, so only UpdateService creates it, in showNotification. The ticker texts stay
         * null here, so no ticker is shown unless a setter fills them.
         */
        private ConfigBuilder(Context context) {
            smallIconResourceID = context.getApplicationInfo().icon;
            largeIcon = BitmapFactory.decodeResource(context.getResources(),
                    context.getApplicationInfo().icon);
            titleText = context.getApplicationInfo().loadLabel(context.getPackageManager())
                    .toString();

            // Default Chinese labels for the ready, downloading and failed states.
            readyText = "准备下载";
            downloadingText = "下载中";
            failedText = "下载失败";

            savePath = getFilePath(context);

            // Wraps an empty Intent as the notification's tap action unless setPendingIntent
            // replaces it.
            pendingIntent = PendingIntent.getActivity(context, 0, new Intent(),
                    0);
        }

        public UpdateConfig build(Context context) {
            UpdateConfig config = new UpdateConfig();
            config.builder = new NotificationCompat.Builder(context);
            config.builder.setContentTitle(titleText);
            config.builder.setSmallIcon(smallIconResourceID);
            // With a custom layout only the title, small icon and content intent go on the
            // builder; otherwise the standard layout starts with the ready text and an
            // indeterminate bar (max 0, progress 0).
            if (contentView != null) {
                config.builder.setContent(contentView);
            } else {
                config.builder.setLargeIcon(largeIcon);
                config.builder.setContentText(readyText);
                config.builder.setProgress(0, 0, true);
            }
            config.contentView = contentView;
            config.builder.setContentIntent(pendingIntent);

            config.startTickerText = startTickerText;
            config.failedTickerText = failedTickerText;
            config.downloadingText = downloadingText;
            config.failedText = failedText;

            config.savePath = savePath;
            return config;
        }
        
        /**
         * Uses the app's external files directory when external storage is mounted, and the
         * internal files directory otherwise.
         */
        protected String getFilePath(Context context){
            String path = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                path = context.getExternalFilesDir(null).getAbsolutePath();
            }else{
                path = context.getFilesDir().getAbsolutePath();
            }
            return path;
        }
        
        /**
         * Unlike the other setters this returns nothing, so it can't be chained.
         */
        public void setSavePath(String path){
            savePath = path;
        }

        public ConfigBuilder setSmallIconResourceID(int smallIconResourceID) {
            this.smallIconResourceID = smallIconResourceID;
            return this;
        }

        public ConfigBuilder setLargeIcon(Bitmap largeIcon) {
            this.largeIcon = largeIcon;
            return this;
        }

        public ConfigBuilder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public ConfigBuilder setStartTickerText(String startTickerText) {
            this.startTickerText = startTickerText;
            return this;
        }

        public ConfigBuilder setFailedTickerText(String failedTickerText) {
            this.failedTickerText = failedTickerText;
            return this;
        }

        public ConfigBuilder setReadyText(String readyText) {
            this.readyText = readyText;
            return this;
        }

        public ConfigBuilder setDownloadingText(String downloadingText) {
            this.downloadingText = downloadingText;
            return this;
        }

        public ConfigBuilder setFailedText(String failedText) {
            this.failedText = failedText;
            return this;
        }

        public ConfigBuilder setPendingIntent(PendingIntent pendingIntent) {
            this.pendingIntent = pendingIntent;
            return this;
        }

        public ConfigBuilder setContentView(RemoteViews contentView) {
            this.contentView = contentView;
            return this;
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHttpDownload = new HttpDownload();
        mHttpDownload.setHttpThreadCount(1);

        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    protected UpdateConfig createUpdateConfig(ConfigBuilder builder) {
        return builder.build(UpdateService.this);
    }

    /**
     * Cancels any earlier notification, including a failed one left behind, then posts a new one
     * that is ongoing and not auto-cancelled, so the user can't dismiss it during the download.
     */
    private void showNotification() {
        mNotificationManager.cancel(NOTIFCATION_ID);
        mConfig = createUpdateConfig(new ConfigBuilder(UpdateService.this));
        mConfig.builder.setOngoing(true);
        mConfig.builder.setAutoCancel(false);
        mNotificationManager.notify(NOTIFCATION_ID, mConfig.getNotification());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The intent can be null when the system restarts the service; that case, an empty URL and
        // a URL not starting with "http" (which still admits "https") all stop the service without
        // posting a notification.
        String downloadUrl = intent == null ? null : intent.getStringExtra(INTENT_DOWNLOAD_URL);
        if (!TextUtils.isEmpty(downloadUrl) && downloadUrl.startsWith("http")) {
            showNotification();
            startDownload(downloadUrl);
        } else {
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private String getFileSavePath(String url) {

        // The name comes from the URL's hash, so the same URL always maps to the same file;
        // hashCode can be negative, giving names like "-12345.apk". With savePath "/x/files" the
        // result is "/x/files/<hash>.apk".
        String fileName = String.valueOf(url.hashCode()) + ".apk";
        String filePath = mConfig.savePath;
        if (!filePath.endsWith("/")) {
            filePath = filePath + "/";
        }
        File file = new File(filePath);
        // Creates the directory and any missing parents when it does not exist yet.
        if (!file.isDirectory())
            file.mkdirs();
        return filePath + fileName;
    }

    protected AjaxCallBack<File> createDownloadCallBack() {
        return new AjaxCallBack<File>() {
            @Override
            public void onStart(Context context, HttpHandler<File> task, String url,
                    String savePath) {

                String startTickerText = mConfig.startTickerText;
                // Posts again only when a start ticker was configured; otherwise the notification
                // from showNotification stays unchanged.
                if (!TextUtils.isEmpty(startTickerText)) {
                    mConfig.builder.setTicker(startTickerText);
                    mNotificationManager.notify(NOTIFCATION_ID, mConfig.getNotification());
                }

            }

            @Override
            public void onLoading(Context context, HttpHandler<File> task, String url,
                    long totalLen, long currentLen, float speed, long remainTime) {

                // Casting to float before dividing avoids integer division: 512 of 2048 bytes
                // gives 0.25 * 100 = 25. A totalLen of 0 makes the quotient NaN or Infinity, which
                // the int cast turns into 0 or Integer.MAX_VALUE.
                int progress = (int) (((float) currentLen / totalLen) * 100);
                mConfig.setProgress(100, progress, false);
                mConfig.setContentText(mConfig.downloadingText + "  " + progress + "%");
                mNotificationManager.notify(NOTIFCATION_ID, mConfig.getNotification());
            }

            @Override
            public void onFailure(Context context, HttpHandler<File> task, String url,
                    Throwable e) {
                String failedTickerText = mConfig.failedTickerText;
                if (!TextUtils.isEmpty(failedTickerText)) {
                    mConfig.builder.setTicker(failedTickerText);
                }
                // Resets the bar to 0 of 100 and makes the notification dismissible and cleared on
                // tap, since no further updates follow once the service stops.
                mConfig.setProgress(100, 0, false);
                mConfig.setContentText(mConfig.failedText);
                mConfig.setOngoing(false);
                mConfig.setAutoCancel(true);
                mNotificationManager.notify(NOTIFCATION_ID, mConfig.getNotification());
                stopSelf();
            }

            @Override
            public void onSuccess(Context context, HttpHandler<File> task, String url, File result,
                    long size) {

                // The progress notification is removed before the installer opens, then the
                // service stops.
                mNotificationManager.cancel(NOTIFCATION_ID);
                startInstall(result);
                stopSelf();
            }

        };
    }

    private void startDownload(String downloadUrl) {
        AjaxCallBack<File> callBack = createDownloadCallBack();
        mHttpDownload.download(UpdateService.this, downloadUrl, getFileSavePath(downloadUrl),
                callBack);
    }

    protected void startInstall(File file) {
        Intent install = new Intent();
        // A Service has no activity task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setAction(Intent.ACTION_VIEW);
        // The MIME type for APK files, which makes ACTION_VIEW open the package installer.
        String type = "application/vnd.android.package-archive";
        install.setDataAndType(Uri.fromFile(file), type);
        startActivity(install);
    }

}
