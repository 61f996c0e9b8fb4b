/*
 * An Android service that samples this process's CPU and memory usage and hands the latest values
 * to bound clients. onCreate starts a DebugThread that, for as long as this service class is
 * listed among the running services, runs top once a second for this pid and writes the parsed
 * percentages into the two volatile fields. EnvBinder only reads those fields, so clients get the
 * last sample, or 0 before the first one succeeds. The /proc helpers instead derive a CPU
 * percentage from the difference between two jiffies samples.
 */
package com.tencent.start.sdk.envinfo;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.tencent.start.sdk.logging.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 用于提供手机环境相关数据的服务
 */
public class StartEnvService extends Service {
    /**
     * Both getters read the volatile fields that refreshTopStats writes on the polling thread, so
     * a bound client sees each new value without locking.
     */
    public class EnvBinder extends Binder {
        public float getCpuUsage() {
            return cpuUsage;
        }

        public float getMemUsage() {
            return memUsage;
        }
    }

    /**
     * 进程ID
     */
    public int pid;
    /**
     * 手机CPU核心数
     */
    public int cpuCount;
    /**
     * CPU占用率，0~100表示
     */
    public volatile float cpuUsage = 0;
    /**
     * 内存占用率，0~100表示
     */
    public volatile float memUsage = 0;

    /**
     * Both values are captured once. cpuCount later scales top's CPU column, which can add up the
     * load of several cores.
     */
    public StartEnvService() {
        pid = android.os.Process.myPid();
        cpuCount = Runtime.getRuntime().availableProcessors();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder object, but every one of them reads the same fields of this
        // service.
        return new EnvBinder();
    }

    @Override
    public void onCreate() {
        // The thread's loop keeps going only while the ActivityManager still lists this service,
        // so the thread ends soon after the service stops running.
        debugThread = new DebugThread();
        debugThread.start();
        super.onCreate();
    }

    /**
     * 获取指定进程从启动到现在的CPU运行时间(单位:jiffies)
     * @param pid 进程ID
     * @return 总CPU运行时间
     */
    private long getProcessCpuTime(int pid) {
       try {
           long totalPCpuTime = 0L;
           // The first line of /proc/<pid>/stat holds this process's counters as space-separated
           // fields.
           String statFile = "/proc/" + pid + "/stat";
           BufferedReader reader = new BufferedReader(new InputStreamReader(
                   new FileInputStream(statFile)), 1000);
           String load = reader.readLine();
           reader.close();
           // Zero-based tokens 13 to 16 are utime, stime, cutime and cstime. A line too short to
           // reach them is caught below, and the method returns 0.
           String[] cpuInfos = load.split(" ");
           // utime:用户态时间 (Real time spent using CPU)
           // + stime:内核态时间 (Real time in kernel)
           // + cutime:用户子进程时间
           // + cstime:内核子进程时间
           return totalPCpuTime + Long.parseLong(cpuInfos[13])
                   + Long.parseLong(cpuInfos[14])
                   + Long.parseLong(cpuInfos[15])
                   + Long.parseLong(cpuInfos[16]);
       } catch (IOException e) {
            Logger.warn("getProcessCpuTime IOException" + e.toString());
       } catch (ArrayIndexOutOfBoundsException e) {
            Logger.warn("getProcessCpuTime ArrayIndexOutOfBoundsException" + e.toString());
       }
       return 0L;
    }

    /**
     * 获取系统从启动到现在的总CPU运行时间(单位:jiffies)
     * @return 系统总CPU运行时间
     */
    private long getTotalCpuTime() {
        try {
            long totalCpuTime = 0L;
            String cpuFile = "/proc/stat";
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(cpuFile)), 1000);
            String load = reader.readLine();
            reader.close();
            // The line starts with "cpu" followed by two spaces, so splitting on a single space
            // leaves an empty token at index 1. That is why the user time is read from index 2 and
            // not index 1.
            String[] cpuInfos = load.split(" ");
            return totalCpuTime
                    // user 用户态运行时间
                    +Long.parseLong(cpuInfos[2])
                    // nice 低优先级用户态运行时间
                    +Long.parseLong(cpuInfos[3])
                    // system 内核运行所占时间
                    +Long.parseLong(cpuInfos[4])
                    // iowait 硬盘IO等待时间
                    +Long.parseLong(cpuInfos[6])
                    // idle 空闲时间
                    +Long.parseLong(cpuInfos[5])
                    // irq 硬中断时间
                    +Long.parseLong(cpuInfos[7])
                    // softirq 软中断时间
                    +Long.parseLong(cpuInfos[8]);
        } catch (IOException e) {
            Logger.warn("getTotalCpuTime IOException" + e.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.debug("getTotalCpuTime ArrayIndexOutOfBoundsException" + e.toString());
        }
        return 0L;
    }

    /**
     * 通过前后两次采样的CPU时间算出CPU占用率，
     * 由于该过程中需要读文件，该调用本身会有额外性能开销
     * @return CPU占用率，0~100表示
     */
    private float getProcessCpuUsage() {
        // Both counters are read before and after a 50 ms pause, and the process delta is
        // expressed as a share of the system delta.
        long preTotalCpuTime = getTotalCpuTime();
        long prePCpuTime = getProcessCpuTime(pid);
        long deltaTotalCpuTime = 0L;
        long deltaPCpuTime = 0L;
        try {
            // If the sleep is interrupted, the second sample is taken early and the window is
            // simply shorter.
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        deltaTotalCpuTime = getTotalCpuTime() - preTotalCpuTime;
        deltaPCpuTime = getProcessCpuTime(pid) - prePCpuTime;
        // The integer division runs before the float cast, so the result is truncated to a whole
        // percent. For example, a process delta of 3 and a total delta of 40 give 300 / 40 = 7,
        // which returns 7.0. A zero total delta returns 0 instead of dividing.
        return deltaTotalCpuTime == 0 ? 0 : (float) ((100L * deltaPCpuTime) / deltaTotalCpuTime);
    }

    private boolean isServiceRunning() {
        // Returns false when the manager or its list is null. Otherwise it matches the class name
        // of each running service against this class.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> infos = manager.getRunningServices(Integer.MAX_VALUE);
        if (infos == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : infos) {
            if (StartEnvService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 执行top命令获取本进程的CPU占用率和内存占用率
     */
    public void refreshTopStats() {
        // -n 1 limits top to a single iteration and -p limits it to this process, so the command
        // exits on its own.
        String command = "top -n 1 -p " + pid;

        Process process = null;
        BufferedReader reader = null;

        String[] header = null;
        String[] res = null;

        try {
            process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (header == null) {
                    // The header is the first line naming PID, CPU and MEM. Cutting it at PID
                    // makes its tokens line up with the data row, which is also cut to begin at
                    // the pid.
                    if (line.contains("PID") && line.contains("CPU") && line.contains("MEM")) {
                        line = line.substring(line.indexOf("PID"));
                        // The regex also splits on "[%" and "] %". For example, "S[%CPU] %MEM"
                        // becomes S, CPU and MEM, so each column name gets a token at the same
                        // index as its value.
                        header = line.split("\\s+|\\[%|]\\s+%");
                    }
                } else {
                    // Every later line that contains the pid text overwrites res, so the last
                    // matching line is the one that gets parsed.
                    int tpid = line.indexOf(String.valueOf(pid));
                    if (tpid != -1) {
                        line  = line.substring(tpid);
                        res = line.split("\\s+");
                    }
                }
            }
            reader.close();
            reader = null;
            if (header != null && res != null) {
                // Header and row tokens are paired by index. Only columns whose names contain CPU
                // or MEM are used, and the shorter array sets the limit.
                for (int i = 0; (i < header.length) && (i < res.length); i++) {
                    if (header[i].contains("CPU")) {
                        // Divides by the core count to get a share of the whole device. For
                        // example, a CPU value of 180 on 8 cores stores 22.5.
                        cpuUsage = Float.valueOf(res[i]) / cpuCount;
                    } else if (header[i].contains("MEM")) {
                        memUsage = Float.valueOf(res[i]);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.ignore("e=" + e.toString());
        } finally {
            // The top process is destroyed in finally, so it doesn't linger even when reading
            // fails.
            if (process != null) {
                process.destroy();
            }
        }
    }

    public class DebugThread extends Thread {
        @Override
        public void run() {
            // Each pass refreshes the stats and then sleeps 1 s. An interrupt is only printed, and
            // the loop checks its condition again.
            while (shouldKeepRunning(StartEnvService.this)) {
                try {
                    int sleepMillis = 1000;
                    // 使用top命令获取CPU信息
                    StartEnvService.this.refreshTopStats();
                    Thread.sleep(sleepMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logger.ignore("StartEnvDebugThread exit.");
        }
    }

    public DebugThread debugThread;
    /**
     * Static bridge from the thread's loop condition to the private running-services check on the
     * given instance.
     */
    public static boolean shouldKeepRunning(StartEnvService thiz) {
        return thiz.isServiceRunning();
    }
}
