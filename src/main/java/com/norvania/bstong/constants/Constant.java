/*
 * Shared constants and mutable globals: the database name, intent and preference keys, item-type
 * codes, the broadcast action for download-setting changes, and the download directory on external
 * storage.
 */
package com.norvania.bstong.constants;

import android.os.Environment;

import com.norvania.bstong.bean.Column;

import java.util.ArrayList;
import java.util.List;

public class Constant {
    public static final String DB_NAME = "BSTONG";
    public static final String INTENT_KEY_APP_BEAN = "app_bean";
    public static final String FOLDER_ID = "folder_id";
    public static final String FOLDER_TITLE = "title";
    public static final String INTENT_KEY_MOBLE_DOWNLOAD = "moble_download";

    public static final int ONLINE_SERVICE = 0;
    public static final int FOLDER = 1;
    public static final int APP = 2;

    public static final String INDEX = "index";
    /**
     * Read once when the class loads, so the directory is fixed for the process's lifetime.
     */
    public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Not final and ends with a slash, so callers append file names directly to it.
     */
    public static String DOWNLOAD_DIR = SD_PATH + "/bstong/";
    public static final String ACTION_CHANGE_DOWNLOAD_SETTING = "com.norvania.bstong.change_download_setting";

    public static List<Column> pagerItess = new ArrayList<>();
    public static List<Column> columns = new ArrayList<>();
}
