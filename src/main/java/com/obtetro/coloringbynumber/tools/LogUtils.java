/*
 * Thin wrappers over android.util.Log with three tags: the caller's own tag at error level, and a
 * fixed tag and "ads" at debug level.
 */
package com.obtetro.coloringbynumber.tools;

import android.util.Log;

/**
 * The app's log output; analytics events and Adjust events are written here too.
 */
public class LogUtils {
    private static final String TAG = "CJY==";

    public static void Loge(String tag, Object msg) {
        // String.valueOf turns a null message into the text "null", and any other object into its
        // toString.
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void adsLog(String msg) {
        Log.d("ads", String.valueOf(msg));
    }
}
