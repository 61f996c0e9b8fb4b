/*
 * Checks whether this activity is the top activity of the first task that ActivityManager reports,
 * comparing class names and logging each outcome; any missing task or top activity yields false.
 */
package com.tencent.start.uicomponent.activity2

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import com.tencent.start.uicomponent.util.LogUtil

/**
 * Is this activity visible (foreground).
 */
fun Activity.isForeground(): Boolean {
    val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Asks for at most one task, and getRunningTasks lists the most recent first, so index 0 is
    // the current task.
    val tasks = am.getRunningTasks(1)
    if (!tasks.isEmpty()) {
        val topActivity = tasks[0].topActivity

        if (topActivity != null) {
            val topActivityName = topActivity.className
            val thisActivityName = this.componentName.className

            LogUtil.debug("Activities",
                    "topActivity $topActivityName thisActivityName $thisActivityName")

            // Matching is by class name only, so another instance of the same activity class on
            // top also returns true.
            if (topActivityName == thisActivityName) {
                return true
            }
        } else {
            LogUtil.warn("Activities", "topActivity is null")
        }
    } else {
        LogUtil.warn("Activities", "RunningTasks is empty")
    }
    return false
}
