/*
 * Sets up process-wide services at launch: crash reporting, log capture to files, two dependency
 * containers and a default handler for uncaught exceptions. onCreate publishes the instance and
 * registers itself for lifecycle callbacks, so activities holds each created activity until it is
 * destroyed. Old log files are trimmed before a new logcat capture starts. When an uncaught
 * exception arrives, the handler shows a toast on a fresh looper thread, waits, finishes every
 * tracked activity and ends the process.
 */
package com.tencent.start

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.util.Log
import androidx.multidex.MultiDexApplication
import app.log.LogHelper
import app.common.view.CustomToastBuilder
import app.zenmedor.di.startModules
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.start.nba2kol2.R
import com.tencent.start.ui.SplashActivity
import com.tencent.start.uicomponent.di2.KoinHolder
import com.tencent.start.uicomponent.di2.startModules as uiStartModules
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.dsl.koinApplication
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.properties.Delegates
import kotlin.system.exitProcess

open class StartApplication : MultiDexApplication(), Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler {

    companion object {
        /**
         * Delegates.notNull throws if this is read before onCreate assigns it.
         */
        var instance: StartApplication by Delegates.notNull()
    }

    /**
     * Filled and emptied by the lifecycle callbacks below, in creation order; uncaughtException
     * reads it to close every open activity.
     */
    val activities: MutableList<Activity> = mutableListOf()

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(this)
        // Replaces the default handler for every thread in the process, so a crash on any thread
        // ends up in uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this)
        // Runs before logcat2file so the file about to be created is not counted; after startup up
        // to five files can remain.
        logReserve(4)
        logcat2file()
        Logger.addLogAdapter(AndroidLogAdapter())
        initBuglyConfig()
        // The global container must be started before anything resolves from it.
        startKoin {
            androidContext(instance)
            // Koin 2 fails to start with a current Kotlin when it logs at INFO or DEBUG
            androidLogger(Level.ERROR)
            modules(startModules)
        }
        // The game UI resolves from a container of its own, apart from the app's global one.
        KoinHolder.koinApplication = koinApplication {
            androidContext(instance)
            modules(uiStartModules)
        }
        LogHelper.i("StartApplication 0.10.203.3838 onCreate")
    }

    private fun initBuglyConfig() {
        val strategy = CrashReport.UserStrategy(applicationContext)
        strategy.appVersion = "0.10.203.3838"
        strategy.appPackageName = "com.tencent.start.nba2kol2"
        strategy.isUploadProcess = true
        Beta.enableHotfix = false
        Beta.canShowUpgradeActs.add(SplashActivity::class.java)
        // The third argument turns Bugly's debug mode off.
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", false, strategy)
    }

    private fun logcat2file() {
        runCatching {
            // Locale.US keeps the digits ASCII whatever the device locale, and the pattern has no
            // colons, so the name is usable as a file name.
            val timeStamp = SimpleDateFormat("yyyy-MM-dd_HH_mm_ss", Locale.US).format(Date())
            val log = File(cacheDir, "logs")
            if (log.isDirectory.not() || log.exists().not()) {
                log.mkdir()
            }
            val logFile = File(cacheDir, "logs/start.$timeStamp.log")
            val pb = ProcessBuilder()
            // logcat -f writes straight to the file from a separate process; the returned Process
            // is not kept, so capture runs on its own.
            pb.command("logcat", "-v", "threadtime", "-f", logFile.absolutePath)
            return@runCatching pb.start()
        }.onFailure {
            Log.e("StartApplicationDebug", "Error when logcat2file $it")
        }
    }

    // Keeps only the newest [stock] log files in the cache log folder
    private fun logReserve(stock: Int) {
        runCatching {
            File(cacheDir, "logs").listFiles()?.let {
                // For example, six files with stock 4 give delCount 2; listFiles returns null when
                // the folder is missing, and then nothing is done.
                val delCount = it.size - stock
                if (delCount > 0) {
                    // Sorts the array in place, oldest first, so take(delCount) picks the oldest
                    // files.
                    it.sortBy { f -> f.lastModified() } // 从旧到新
                    it.take(delCount).forEach { f -> f.delete() }
                }
            }
        }.onFailure {
            Log.e("StartApplicationDebug", "Error when logReserve  $it")
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        if (!activities.contains(activity)) {
            activities.add(activity)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun uncaughtException(t: Thread, e: Throwable) {
        // The stack trace is logged first, before anything else can fail.
        LogHelper.w(e, "uncaughtException with ${activities.size} activities in stack")
        // The toast needs a thread with a Looper, and the crashing thread may be the main one, so
        // it gets its own thread; Looper.loop blocks that thread.
        Thread {
            Looper.prepare()
            CustomToastBuilder(this, R.layout.layout_custom_toast)
                    .apply { setMessage(R.string.exception_exit) }
                    .build()
                    .show()
            Looper.loop()
        }.start()
        // Gives the toast two seconds to appear before the activities close.
        Thread.sleep(2000L)
        activities.forEach {
            it.finish()
            // Zero animations, so the windows close without a transition.
            it.overridePendingTransition(0, 0)
        }
        android.os.Process.killProcess(android.os.Process.myPid())
        // Follows killProcess as a second way to end the process.
        exitProcess(1)
    }
}
