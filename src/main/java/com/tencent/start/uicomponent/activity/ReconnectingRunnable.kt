/*
 * Shows the reconnecting state on the reconnect_tip widget, then clears the game activity's
 * game-time countdown timer, in that order.
 */
package com.tencent.start.uicomponent.activity

import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.widget.StartReconStatusWidget

class ReconnectingRunnable(
    private val listener: StartZennoRioPlayActivity.GameStatusListener,
) : Runnable {
    override fun run() {
        listener.gameActivity.findViewById<StartReconStatusWidget>(R.id.reconnect_tip).showReconnecting()
        listener.gameActivity.clearGameTimeCountdownTimer()
    }
}
