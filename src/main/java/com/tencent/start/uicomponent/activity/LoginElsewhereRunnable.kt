/*
 * Handles the account being logged in from another place. When exitCode is still -1, it calls exit
 * with code 8 and a false flag. It then shows a one-button alert whose OK button finishes the
 * activity.
 */
package com.tencent.start.uicomponent.activity

import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.activity2.CustomAlertBuilder
import com.tencent.start.uicomponent.activity2.height
import com.tencent.start.uicomponent.activity2.layoutId
import com.tencent.start.uicomponent.activity2.themeId
import com.tencent.start.uicomponent.activity2.width
import com.tencent.start.uicomponent.util.LogUtil

class LoginElsewhereRunnable(
    private val listener: StartZennoRioPlayActivity.GameStatusListener,
) : Runnable {
    override fun run() {
        // Any exitCode other than -1 skips both the exit call and the alert.
        if (listener.gameActivity.exitCode == -1) {
            listener.gameActivity.exit(8, false)
            val activity = listener.gameActivity
            val builder = CustomAlertBuilder(
                activity,
                layoutId,
                themeId,
                width,
                height
            )
            builder.setMessage(R.string.start_cloud_game_alert_login_other_side)
            builder.setFirst(R.string.start_cloud_game_ok)
            // Finishing happens only when the user confirms, so the alert stays visible until
            // then.
            builder.onFirstButton {
                LogUtil.debug("SDKPlayActivity", "GameStatusIdExitBecauseOfLoginOtherSide finish")
                listener.gameActivity.finish()
            }
            builder.build().buildDialog()
        }
    }
}
