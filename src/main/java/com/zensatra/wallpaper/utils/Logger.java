/*
 * Wraps android.util.Log so that each level writes only while the DEBUG flag is true. The tag and
 * message pass through unchanged.
 */
package com.zensatra.wallpaper.utils;

import android.util.Log;

public class Logger {
    /**
     * As a static final constant, setting this to false turns every method below into a no-op.
     */
    private static final boolean DEBUG = true;

    public static void v(String tag,
                  String msg) {
        if (DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag,
                         String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag,
                         String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag,
                         String msg) {
        if (DEBUG) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag,
                         String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }
}
