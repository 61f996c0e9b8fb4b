/*
 * Sends log messages to Android's Log and, when a callback is registered, also to that callback
 * together with the calling frame's file, method and line. Each logging method finds its caller
 * with findCallerElement on the current thread's stack trace, and falls back to "?", "?" and 0
 * when no caller is found. The callback lives in one static field shared by every thread and
 * caller, so setting it replaces any earlier one. debug and info only reach the callback and are
 * dropped when none is set, while the warn and error variants also write to Log.
 */
package com.tencent.start.uicomponent.util;

import android.util.Log;

public final class LogUtil {

    /**
     * The levels are distinct powers of two, so a callback can test them as bit flags; each call
     * passes exactly one of them.
     */
    public static int LEVEL_VERBOSE = 1;
    public static int LEVEL_DEBUG = 1 << 1;
    public static int LEVEL_WARN = 1 << 2;
    public static int LEVEL_ERROR = 1 << 3;
    public static int LEVEL_ASSERT = 1 << 4;
    public static int LEVEL_INFO = 1 << 5;

    /**
     * Gets one record per log call: the level constant, the caller's file, method and line, and
     * the message prefixed with the tag in angle brackets, e.g. "<FileUtil>download file from
     * ...".
     */
    public interface LogCallback {
        void onLog(int level, String file, String method, int line, String msg);
    }

    /**
     * Replaces the shared callback for the whole process; passing null stops forwarding.
     */
    public static void setLogCallback(LogCallback callback) {
        logCallback = callback;
    }
    /**
     * Null by default, so until setLogCallback is called only Android's Log receives the warn and
     * error messages.
     */
    public static LogCallback logCallback;

    /**
     * Returns the stack frame right after the last of the leading frames of this class, or null.
     */
    public static StackTraceElement findCallerElement(StackTraceElement[] elements) {
        // The first frame outside this class that follows a frame of this class is returned.
        // If no such frame exists, null is returned.
        if (elements != null) {
            // Example: for frames [Thread.getStackTrace, LogUtil.warn,
            // X52VirtualLayout.onSceneLoaded], index 1 is the first LogUtil frame followed by
            // another class, so index 2 is returned.
            for (int i = 0; i < elements.length; ++i) {
                if (elements[i].getClassName().equals(LogUtil.class.getName())) {
                    // The bound check keeps i + 1 in range; a LogUtil frame at the very end cannot
                    // be followed by a caller, which yields null if there was no earlier match.
                    if (i != elements.length - 1 && !elements[i + 1].getClassName().equals(LogUtil.class.getName())) {
                        ++i;
                        return elements[i];
                    }
                }
            }
        }
        return null;
    }

    /**
     * The throwable goes only to Log; the callback gets the message without the stack trace.
     */
    public static void warnWithThrowable(String TAG, String msg, Throwable throwable) {
        Log.w(TAG, msg, throwable);
        if (logCallback != null) {
            StackTraceElement stackTraceElement = findCallerElement(Thread.currentThread().getStackTrace());
            if (stackTraceElement != null) {
                // getFileName is null for frames without source information, so "?" is sent in its
                // place.
                String fileName = "?";
                if (stackTraceElement.getFileName() != null) {
                    fileName = stackTraceElement.getFileName();
                }
                logCallback.onLog(LEVEL_WARN, fileName, stackTraceElement.getMethodName(), stackTraceElement.getLineNumber(), "<" + TAG + ">" + msg);
            } else {
                // No caller frame was found, so placeholders fill the callback's file, method and
                // line.
                logCallback.onLog(LEVEL_WARN, "?", "?", 0, "<" + TAG + ">" + msg);
            }
        }
    }

    /**
     * Nothing is written to Log, so debug output is visible only through the callback.
     */
    public static void debug(String TAG, String msg) {
        if (logCallback != null) {
            StackTraceElement stackTraceElement = findCallerElement(Thread.currentThread().getStackTrace());
            if (stackTraceElement != null) {
                String fileName = "?";
                if (stackTraceElement.getFileName() != null) {
                    fileName = stackTraceElement.getFileName();
                }
                logCallback.onLog(LEVEL_DEBUG, fileName, stackTraceElement.getMethodName(), stackTraceElement.getLineNumber(), "<" + TAG + ">" + msg);
            } else {
                logCallback.onLog(LEVEL_DEBUG, "?", "?", 0, "<" + TAG + ">" + msg);
            }
        }
    }

    public static void warn(String TAG, String msg) {
        Log.w(TAG, msg);
        if (logCallback != null) {
            StackTraceElement stackTraceElement = findCallerElement(Thread.currentThread().getStackTrace());
            if (stackTraceElement != null) {
                String fileName = "?";
                if (stackTraceElement.getFileName() != null) {
                    fileName = stackTraceElement.getFileName();
                }
                logCallback.onLog(LEVEL_WARN, fileName, stackTraceElement.getMethodName(), stackTraceElement.getLineNumber(), "<" + TAG + ">" + msg);
            } else {
                logCallback.onLog(LEVEL_WARN, "?", "?", 0, "<" + TAG + ">" + msg);
            }
        }
    }

    /**
     * Like debug, info is only forwarded, with LEVEL_INFO.
     */
    public static void info(String TAG, String msg) {
        if (logCallback != null) {
            StackTraceElement stackTraceElement = findCallerElement(Thread.currentThread().getStackTrace());
            if (stackTraceElement != null) {
                String fileName = "?";
                if (stackTraceElement.getFileName() != null) {
                    fileName = stackTraceElement.getFileName();
                }
                logCallback.onLog(LEVEL_INFO, fileName, stackTraceElement.getMethodName(), stackTraceElement.getLineNumber(), "<" + TAG + ">" + msg);
            } else {
                logCallback.onLog(LEVEL_INFO, "?", "?", 0, "<" + TAG + ">" + msg);
            }
        }
    }

    public static void error(String TAG, String msg) {
        Log.e(TAG, msg);
        if (logCallback != null) {
            StackTraceElement stackTraceElement = findCallerElement(Thread.currentThread().getStackTrace());
            if (stackTraceElement != null) {
                String fileName = "?";
                if (stackTraceElement.getFileName() != null) {
                    fileName = stackTraceElement.getFileName();
                }
                logCallback.onLog(LEVEL_ERROR, fileName, stackTraceElement.getMethodName(), stackTraceElement.getLineNumber(), "<" + TAG + ">" + msg);
            } else {
                logCallback.onLog(LEVEL_ERROR, "?", "?", 0, "<" + TAG + ">" + msg);
            }
        }
    }

    /**
     * As with warnWithThrowable, the throwable reaches Log but not the callback.
     */
    public static void errorWithThrowable(String TAG, String msg, Throwable throwable) {
        Log.e(TAG, msg, throwable);
        if (logCallback != null) {
            StackTraceElement stackTraceElement = findCallerElement(Thread.currentThread().getStackTrace());
            if (stackTraceElement != null) {
                String fileName = "?";
                if (stackTraceElement.getFileName() != null) {
                    fileName = stackTraceElement.getFileName();
                }
                logCallback.onLog(LEVEL_ERROR, fileName, stackTraceElement.getMethodName(), stackTraceElement.getLineNumber(), "<" + TAG + ">" + msg);
            } else {
                logCallback.onLog(LEVEL_ERROR, "?", "?", 0, "<" + TAG + ">" + msg);
            }
        }
    }
}
