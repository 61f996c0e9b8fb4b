/*
 * Shows a two-button error dialog on the game activity, using the message text the caller passes
 * in. The first button fills the feedback object with game, process, instance, activity-name and
 * activity-time properties, sends feedback for the current user, then exits with code 1. The
 * second button exits with code 1 straight away. No exitCode check is made, so the dialog is built
 * on every run.
 */
package com.tencent.start.uicomponent.activity

import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.activity2.CustomAlertBuilder
import com.tencent.start.uicomponent.activity2.height
import com.tencent.start.uicomponent.activity2.layoutId
import com.tencent.start.uicomponent.activity2.themeId
import com.tencent.start.uicomponent.activity2.width
import com.tencent.start.uicomponent.util.LogUtil

class GameErrorDialogRunnable(
    private val message: String,
    private val listener: StartZennoRioPlayActivity.GameStatusListener,
) : Runnable {
    override fun run() {
        val activity = listener.gameActivity
        val builder = CustomAlertBuilder(
            activity,
            layoutId,
            themeId,
            width,
            height
        )
        builder.setMessage(message)
        builder.setFirst(R.string.start_cloud_game_feedback)
        builder.setSecond(R.string.start_cloud_game_ok)
        builder.onFirstButton {
            LogUtil.debug("SDKPlayActivity", "GameStatusIdGameError feedback finish")
            // Each property is set before the feedback call below runs, and activityTime is passed
            // through toString.
            activity.feedback.putProperties("gameId", activity.gameId)
            activity.feedback.putProperties("processId", activity.processId)
            activity.feedback.putProperties("instanceId", activity.instanceId)
            activity.feedback.putProperties("activity", "SDKPlayActivity")
            activity.feedback.putProperties("activityTime", activity.getActivityTime().toString())
            activity.feedback.feedback(listener.gameActivity, activity.userId)
            // Exit with code 1 comes after feedback, the same code the plain OK button uses.
            activity.exit(1)
        }
        builder.onSecondButton {
            LogUtil.debug("SDKPlayActivity", "GameStatusIdGameError finish")
            activity.exit(1)
        }
        builder.build().buildDialog()
    }
}
