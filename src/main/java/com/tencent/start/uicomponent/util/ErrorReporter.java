/*
 * Forwards error reports and named events to a single callback held in a static field, and drops
 * every call silently while no callback is set. The shorter report overloads pass empty strings
 * for the missing message and body, so the callback always gets all four arguments.
 */
package com.tencent.start.uicomponent.util;

import java.util.Map;

public final class ErrorReporter {

    public final static int CODE_GENERAL = 27000;
    public final static int CODE_COMMON = 27000;
    public final static int CODE_PAGE_LOAD = 27001;
    public final static int CODE_NETWORK = 27002;
    public final static int CODE_PLAYBACK = 27003;
    public final static int CODE_DIALOG = 27004;
    public final static int CODE_VIDEO = 27005;

    public final static int CODE_UI = 28000;

    /**
     * CODE_MAX is the largest constant here, but no method in this class checks codes against it
     * or against any other range.
     */
    public final static int CODE_MAX = 29999;

    public interface EventCallback {
        void report(int category, int code, String message, String body);
        void reportEvent(String eventName, Map<String, String> values);
    }


    /**
     * This field is static and unsynchronized. A later setListener call replaces the earlier
     * callback, and passing null turns all forwarding off.
     */
    public static EventCallback listener;

    public static void setListener(EventCallback listener) {
        ErrorReporter.listener = listener;
    }

    public static void report(int category, int code) {
        if (listener != null) {
            listener.report(category, code, "", "");
        }
    }


    public static void report(int category, int code, String message) {
        if (listener != null) {
            listener.report(category, code, message, "");
        }
    }

    public static void report(int category, int code, String message, String body) {
        if (listener != null) {
            listener.report(category, code, message, body);
        }
    }

    public static void reportEvent(String event, Map<String, String> data) {
        if (listener != null) {
            listener.reportEvent(event, data);
        }
    }


}
