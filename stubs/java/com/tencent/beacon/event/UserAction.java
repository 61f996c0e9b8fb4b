/*
 * Stand-in for the Beacon analytics SDK's UserAction (the maker's SDK, not to be had here).
 * Only the members the app calls; every report is written to the log, nothing is sent.
 */
package com.tencent.beacon.event;

import android.content.Context;
import android.util.Log;

import com.tencent.beacon.upload.TunnelInfo;

import java.util.Map;

public class UserAction {
    private static final String TAG = "Beacon";
    private static String appKey = "";
    private static String appVersion = "";

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    /** Reports are always written to the log here. */
    public static void setLogAble(boolean enable, boolean detail) {
    }

    public static void initUserAction(Context context) {
        Log.i(TAG, "init appKey=" + appKey + " version=" + appVersion + " package=" + context.getPackageName());
    }

    public static void registerTunnel(TunnelInfo tunnel) {
        Log.i(TAG, "register tunnel appKey=" + tunnel.appKey + " version=" + tunnel.version + " channel=" + tunnel.channel);
    }

    /** No Beacon server issues a device id here, so there is none. */
    public static String getQIMEI() {
        return "";
    }

    public static void onUserAction(String event, boolean realTime, long size, long elapse,
                                    Map<String, String> params, boolean immediate, boolean upload) {
        Log.i(TAG, "event " + event + " appKey=" + appKey + " realTime=" + realTime + " params=" + params);
    }

    public static void onUserActionToTunnel(String tunnelAppKey, String event, boolean realTime, long size,
                                            long elapse, Map<String, String> params, boolean immediate, boolean upload) {
        Log.i(TAG, "event " + event + " appKey=" + tunnelAppKey + " realTime=" + realTime + " params=" + params);
    }
}
