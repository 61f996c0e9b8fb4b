/*
 * Ends the game activity with exit code 0 when its exitCode is still -1, and otherwise does
 * nothing.
 */
package com.tencent.start.uicomponent.activity

class ExitCheckRunnable(
    private val listener: StartZennoRioPlayActivity.GameStatusListener,
) : Runnable {
    override fun run() {
        val activity = listener.gameActivity
        if (activity.exitCode == -1) {
            activity.exit(0)
        }
    }
}
