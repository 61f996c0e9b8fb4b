/*
 * Shows a two-button dialog for a game error with a caller-supplied message. The feedback button
 * records game, process and instance ids, the activity name and its running time on the feedback
 * object, submits feedback for the user, and exits with code 1. The OK button exits with code 1
 * without sending anything. The dialog is built on every run, whatever the current exitCode.
 */
package com.tencent.start.uicomponent.activity

import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.activity2.CustomAlertBuilder
import com.tencent.start.uicomponent.activity2.height
import com.tencent.start.uicomponent.activity2.layoutId
import com.tencent.start.uicomponent.activity2.themeId
import com.tencent.start.uicomponent.activity2.width
import com.tencent.start.uicomponent.util.LogUtil

class GameErrorFeedbackRunnable(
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
            // The properties are put before feedback is invoked, and getActivityTime is turned
            // into a string for storage.
            activity.feedback.putProperties("gameId", activity.gameId)
            activity.feedback.putProperties("processId", activity.processId)
            activity.feedback.putProperties("instanceId", activity.instanceId)
            activity.feedback.putProperties("activity", "SDKPlayActivity")
            activity.feedback.putProperties("activityTime", activity.getActivityTime().toString())
            activity.feedback.feedback(listener.gameActivity, activity.userId)
            activity.exit(1)
        }
        builder.onSecondButton {
            LogUtil.debug("SDKPlayActivity", "GameStatusIdGameError finish")
            // Both buttons end in exit(1), so the exit code does not depend on whether feedback
            // was sent.
            activity.exit(1)
        }
        builder.build().buildDialog()
    }
}
