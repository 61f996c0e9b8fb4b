/*
 * Clears the game activity's game-time countdown timer and changes nothing else on the screen.
 */
package com.tencent.start.uicomponent.activity

class ReconnectRunnable(
    private val listener: StartZennoRioPlayActivity.GameStatusListener,
) : Runnable {
    override fun run() {
        listener.gameActivity.clearGameTimeCountdownTimer()
    }
}
