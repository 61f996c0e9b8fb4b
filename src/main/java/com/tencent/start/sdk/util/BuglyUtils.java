/*
 * Passes one tag and value pair to a crash-reporting library's static putUserData method, which it
 * looks up by reflection at run time so the library is never referenced at compile time.
 */
package com.tencent.start.sdk.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class BuglyUtils {
    public static void putUserData(Context ctx, String tag, String value) {
        String[] classNames = new String[]{
                "com.tencent.bugly.msdk.crashreport.CrashReport",
                "com.tencent.bugly.crashreport.CrashReport"
        };
        Log.d("BuglyUtils", "Load class begin");
        for (String className : classNames) {
            // Each candidate class is tried in turn and the loop does not stop on success, so if
            // both classes are present both receive the value. A missing class, a missing method
            // or a call that throws is only logged as a warning.
            try {
                Method putUserDataMethod = Class.forName(className).getMethod("putUserData", Context.class, String.class, String.class);
                putUserDataMethod.invoke(null, ctx, tag, value);
            } catch (Exception e) {
                Log.w("BuglyUtils", "Error when invoke " + className + ".putUserData: " + e);
            }
        }
        Log.d("BuglyUtils", "Load class end");
    }
}
