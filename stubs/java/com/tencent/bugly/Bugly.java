/*
 * Stand-in for the Bugly SDK's entry point (the maker's crash and upgrade service, not to be had
 * here). It keeps what init is given; nothing is sent anywhere.
 */
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class Bugly {
    public static Context applicationContext;
    public static String appId;
    public static boolean debug;
    public static CrashReport.UserStrategy strategy;

    public static void init(Context context, String appId, boolean debug, CrashReport.UserStrategy strategy) {
        Bugly.applicationContext = context;
        Bugly.appId = appId;
        Bugly.debug = debug;
        Bugly.strategy = strategy;
    }
}
