/*
 * Handles the game running out of time. When the activity's exitCode is still -1, it calls exit
 * with code 5 and a false flag. It then shows a one-button alert on the same activity whose OK
 * button finishes the activity.
 */
package com.tencent.start.uicomponent.activity

import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.activity2.CustomAlertBuilder
import com.tencent.start.uicomponent.activity2.height
import com.tencent.start.uicomponent.activity2.layoutId
import com.tencent.start.uicomponent.activity2.themeId
import com.tencent.start.uicomponent.activity2.width
import com.tencent.start.uicomponent.util.LogUtil

class ExitTimeoutRunnable(
    private val listener: StartZennoRioPlayActivity.GameStatusListener,
) : Runnable {
    override fun run() {
        // The -1 check guards the whole branch, so neither the exit call nor the dialog happens
        // when exitCode holds any other value.
        if (listener.gameActivity.exitCode == -1) {
            listener.gameActivity.exit(5, false)
            val activity = listener.gameActivity
            val builder = CustomAlertBuilder(
                activity,
                layoutId,
                themeId,
                width,
                height
            )
            builder.setMessage(R.string.start_cloud_game_exit_time_runs_out)
            builder.setFirst(R.string.start_cloud_game_ok)
            // The activity is finished only from this button handler, so the alert stays up until
            // the user presses OK.
            builder.onFirstButton {
                LogUtil.debug("SDKPlayActivity", "GameStatusIdExitBecauseOfNoTime finish")
                listener.gameActivity.finish()
            }
            builder.build().buildDialog()
        }
    }
}
