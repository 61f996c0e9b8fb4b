package sdk.support.common.log.core;

import android.util.Log;

/**
 * AiSee's logging facade: every log call of the SDK goes through here to logcat. Calls without a
 * tag use "AiSee".
 */
public final class Logger {
    public static final String TAG = "AiSee";

    /**
     * String.valueOf turns a null message into the text "null", so Log never receives a null
     * message.
     */
    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * There is no tagged warn; warnings always go under TAG.
     */
    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Same output as debug with TAG.
     */
    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
