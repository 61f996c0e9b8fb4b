/*
 * Static pass-through to android.util.Log at the matching level, with tag and message unchanged;
 * the three-argument e also logs the throwable's stack trace.
 */
package com.tencent.repidalib;

import android.util.Log;

/**
 * Log output of the Repida library, written through android.util.Log.
 */
public class RepidaLog {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
