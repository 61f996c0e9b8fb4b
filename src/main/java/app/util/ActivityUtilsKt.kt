/*
 * Reports whether an activity is on top of its device's task list by comparing the class name of
 * the top running task's top activity with its own; an empty task list or a missing top activity
 * yields false.
 */
package app.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context

import app.log.LogHelper

val Activity.isForeground: Boolean get() {
    val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val tasks = am.getRunningTasks(1)
    if (tasks.isNotEmpty()) {
        val topActivity = tasks[0].topActivity
        if (topActivity != null) {
            val name = topActivity.className
            val thisActivityName = componentName.className
            LogHelper.i("Activities topActivity $name thisActivityName $thisActivityName")
            return name == thisActivityName
        } else {
            LogHelper.w("Activities topActivity is null")
        }
    } else {
        LogHelper.w("Activities RunningTasks is empty")
    }
    return false
}
