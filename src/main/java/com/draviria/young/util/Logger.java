/*
 * Each method passes its message unchanged to android.util.Log under the tag "debug", so one
 * logcat filter shows every level.
 */
package com.draviria.young.util;

import android.util.Log;

/**
 * Log shortcuts under one tag.
 */
public class Logger {
    private static final String TAG = "debug";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
