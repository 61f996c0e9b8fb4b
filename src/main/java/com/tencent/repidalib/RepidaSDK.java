/*
 * Holds process-wide SDK state in static fields: the app context, package name, process name and
 * suffix, app version and label, and a background Handler. initSDKBaseInfo fills them and must run
 * first, since getAppContext and getSDKHandler return null until then and ApnInfo relies on both.
 * It also starts network tracking by posting ApnInfo.init to the new handler thread.
 */
package com.tencent.repidalib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.tencent.repidalib.jni.RepidaJniApi;
import com.tencent.repidalib.utils.Utils;

public class RepidaSDK {
    public final static String TAG = "SDKBaseInfo";
    public static int sPid = -1;

    public static String getBundle() {
        return bundle;
    }

    public static String bundle = "";

    public static int appVersionCode = 0;
    public static String appLabelName = "";
    public static Context sContext;
    public static boolean isTestMode = false;

    public static Handler sSdkHandler;

    public static String getRepidaSDKVersion() {
        return "0.2.7.76";
    }

    public static Context getAppContext(){
        return RepidaSDK.sContext;
    }

    public static String sProcessNameSubfix = "";
    /**
     * Prefers the cached suffix, else takes what follows the first colon in sProcessName, so
     * "pkg:push" gives "push"; a name without a colon gives "".
     */
    public static String getProcessNameSubfix() {
        if (!Utils.isEmpty(sProcessNameSubfix)) {
            return sProcessNameSubfix;
        }
        if (!Utils.isEmpty(sProcessName) && sProcessName.contains(":")) {
            int index = sProcessName.indexOf(":");
            return sProcessName.substring(index+1);
        }
        return "";
    }

    public static String sProcessName = "";
    /**
     * The pid-based lookup is kept only when non-empty and starting with packageName; otherwise
     * the context-based result is used as is. An empty result is stored but retried on the next
     * call.
     */
    public static String getProcessName(Context context, String packageName) {
        if (!TextUtils.isEmpty(sProcessName)) {
            return sProcessName;
        }

        //1 first way to get processName
        String processName = Utils.getProcessName(android.os.Process.myPid());

        if(TextUtils.isEmpty(processName) || !processName.startsWith(packageName)) {
            //2 second way
            processName = Utils.getProcessName(context, android.os.Process.myPid());
        }
        sProcessName = processName;
        return processName;
    }

    public static Handler getSDKHandler() {
        return sSdkHandler;
    }

    /**
     * Order matters: bundle is set before getProcessName checks names against it, and sContext
     * before the post, so ApnInfo.init finds it. Each call starts a new HandlerThread and replaces
     * sSdkHandler.
     */
    public static void initSDKBaseInfo(final Context context) {
        RepidaSDK.sPid = android.os.Process.myPid();
        RepidaJniApi.init();
        bundle = context.getPackageName();
        sProcessName = getProcessName(context, bundle);
        sProcessNameSubfix = getProcessNameSubfix();
        RepidaSDK.sContext = context.getApplicationContext();

        //初始化sdk handler
        HandlerThread sdkThread = new HandlerThread("Repida_SDKHandle", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        sdkThread.start();
        sSdkHandler = new Handler(sdkThread.getLooper());
        sSdkHandler.post(new Runnable() {
            @Override
            public void run() {
            try {
                ApnInfo.init();
                // Read on the handler thread; if this throws, appVersionCode and appLabelName keep
                // whatever values they had before.
                PackageInfo pi=RepidaSDK.sContext.getPackageManager().getPackageInfo(RepidaSDK.sContext.getPackageName(), 0);
                appVersionCode = pi.versionCode;
                appLabelName = pi.applicationInfo.loadLabel(RepidaSDK.sContext.getPackageManager()).toString();
            } catch (Throwable e) {
            }
            }
        });
    }

    public static boolean isTestMode() {
        return isTestMode;
    }
}
