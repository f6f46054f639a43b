/*
 * Debug logging wrapper. With OPEN false, both d methods write nothing.
 */
package com.norvania.bstong.utils;

public class Logger {

    private static final boolean OPEN = false;

    private static final String  TAG  = "bstong";

    public static void d(String msg) {
        if (OPEN) {
        	android.util.Log.d(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (OPEN) {
        	android.util.Log.d(tag, msg);
        }
    }

}
