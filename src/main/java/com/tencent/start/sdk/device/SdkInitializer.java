/*
 * Lazily binds to StartEnvService through static, process-wide fields and reads CPU and memory
 * usage from its binder. A usage read while idle starts a bind and returns 0. The connection
 * callback then stores the binder and marks the state bound, and later reads go to the binder.
 * setContext must run before any read, because bind uses the stored context.
 */
package com.tencent.start.sdk.device;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tencent.start.sdk.envinfo.StartEnvService;

public class SdkInitializer {
    public static boolean bound;
    public static Context context;

    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_BOUND = 2;

    public static int state;

    public static long totalMemory;

    public static StartEnvService.EnvBinder binder;

    public static ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (StartEnvService.EnvBinder) service;

            state(STATE_BOUND);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            state(STATE_IDLE);
        }
    };

    public static int state(int s) {
        state = s;
        return s;
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static void bind() {
        Intent intent = new Intent(context, StartEnvService.class);
        // bound only records whether the bind request was accepted; state becomes bound later, in
        // onServiceConnected.
        bound = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);

        if (bound) {
            // 获取内存大小
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
                // total memory
                totalMemory = memoryInfo.totalMem;
            }
        }
    }

    public static void unbind() {
        if (bound) {
            context.unbindService(conn);
            bound = false;
        }
    }

    public static void release() {
        unbind();
        context = null;
        state = STATE_IDLE;
    }

    public static float getCpuUsage() {
        if (state == STATE_BOUND) {
            return binder.getCpuUsage();
        } else if (state == STATE_IDLE) {
            state = STATE_CONNECTING;
            bind();
        }
        return 0f;
    }

    public static float getMemoryUsage() {
        if (state == STATE_BOUND) {
            // The binder value is scaled by total memory in MiB divided by 100. For example, 50
            // with 8 GiB gives 50 * 8192 / 100 = 4096. If totalMemory was never set, the result is
            // 0.
            return binder.getMemUsage() * totalMemory / 1024f / 1024f / 100f;
        } else if (state == STATE_IDLE) {
            state = STATE_CONNECTING;
            bind();
        }
        return 0f;
    }

}
