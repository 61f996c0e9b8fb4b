/*
 * Writes log lines through native code and reports error codes as events. warn, error, debug and
 * info each find the first stack frame outside this class and pass its file, method and line, with
 * a level constant, to log, which forwards everything to nativeLog. reportErrorCode logs its
 * message as a warning and then sends a map under the error-code event through
 * EventReporter.reportBeacon.
 */
package com.tencent.start.sdk.logging;

import com.tencent.start.sdk.jni.StartNativeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Start-SDK日志输出
 */
public class Logger {

    /**
     * Each level is a separate bit, doubling from 1 up to 32; log hands the chosen value to native
     * code unchanged.
     */
    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 4;
    public static final int LEVEL_WARN = 8;
    public static final int LEVEL_ERROR = 16;
    public static final int LEVEL_ASSERT = 32;

    /**
     * 通过native层输出日志
     *
     * @param type   日志类型
     * @param fname  调用类的名字
     * @param method 调用方法的名字
     * @param line   打印所在行
     * @param msg    要打印的信息
     */
    public static void log(int type, String fname, String method, int line, String msg) {
        StartNativeManager.nativeLog(type, fname, method, line, msg);
    }

    @SuppressWarnings("unused")
    public static void ignore(String tag) {
    }

    /**
     * 查找调用Start日志组件的外部调用者
     */
    public static StackTraceElement findCaller(StackTraceElement[] track) {
        // A null array returns null. Null is also returned when no Logger frame appears, or when
        // nothing follows the Logger frames.
        if (track != null) {
            boolean inLogger = false;
            for (int i = 0; i < track.length; i++) {
                // The caller is the first frame after the Logger frames. Example: for
                // [getStackTrace, findCaller, warn, userMethod], userMethod is returned.
                boolean isLogger = track[i].getClassName().equals(Logger.class.getName());
                if (inLogger && !isLogger) {
                    return track[i];
                }
                // Once a Logger frame has been seen, inLogger stays true, so the first non-Logger
                // frame after it is the one returned.
                inLogger |= isLogger;
            }
        }

        return null;
    }

    /** 以警告的级别输出日志 */
    public static void warn(String msg) {
        StackTraceElement caller = findCaller(Thread.currentThread().getStackTrace());
        // A frame can carry a null file name, and "?" replaces it. The method name and line number
        // come from the same frame.
        if (caller != null) {
            log(LEVEL_WARN,
                    caller.getFileName() != null ? caller.getFileName() : "?",
                    caller.getMethodName(), caller.getLineNumber(), msg);
        } else {
            log(LEVEL_WARN,"?", "?", 0, msg);
        }
    }

    /** 以错误的级别输出日志 */
    public static void error(String msg) {
        StackTraceElement caller = findCaller(Thread.currentThread().getStackTrace());
        if (caller != null) {
            log(LEVEL_ERROR,
                    caller.getFileName() != null? caller.getFileName() : "?",
                    caller.getMethodName(), caller.getLineNumber(), msg);
        } else {
            log(LEVEL_ERROR,"?", "?", 0, msg);
        }
    }

    /** 以调试模式输出日志 */
    public static void debug(String msg) {
        StackTraceElement caller = findCaller(Thread.currentThread().getStackTrace());
        if (caller != null) {
            log(LEVEL_DEBUG,
                    caller.getFileName() != null? caller.getFileName() : "?",
                    caller.getMethodName(), caller.getLineNumber(), msg);
        } else {
            log(LEVEL_DEBUG,"?", "?", 0, msg);
        }
    }

    /** 以信息模式输出日志 */
    public static void info(String msg) {
        StackTraceElement caller = findCaller(Thread.currentThread().getStackTrace());
        if (caller != null) {
            log(LEVEL_INFO,
                    caller.getFileName() != null? caller.getFileName() : "?",
                    caller.getMethodName(), caller.getLineNumber(), msg);
        } else {
            log(LEVEL_INFO,"?", "?", 0, msg);
        }
    }

    /** 上报异常信息的beacon日志 */
    public static void reportErrorCode(int subMd, int code, int subCode, String msg) {
        // Because findCaller skips every Logger frame, including this method and warn, the logged
        // location is the code that called reportErrorCode.
        Logger.warn(msg);

        Map<String,String> map = new HashMap<>();
        // The module field is always "6". Only sub_module, code, sub_code and message change from
        // call to call.
        map.put("module", String.valueOf(6));
        map.put("sub_module", String.valueOf(subMd));
        map.put("code", String.valueOf(code));
        map.put("sub_code", String.valueOf(subCode));
        map.put("message", msg);
        EventReporter.reportBeacon(EventReporter.errorCodeEvent, map);
    }
}
