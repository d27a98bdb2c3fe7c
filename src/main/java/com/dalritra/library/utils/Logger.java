/*
 * Forwards each call unchanged to android.util.Log at the matching level.
 */
package com.dalritra.library.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    public static void e(String tag, Throwable throwable) {
        // Uses the throwable's getMessage() as the log message, which is null for a throwable
        // built without one.
        Log.e(tag, throwable.getMessage(), throwable);
    }
}
