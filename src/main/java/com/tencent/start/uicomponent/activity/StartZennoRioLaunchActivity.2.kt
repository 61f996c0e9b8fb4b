package com.tencent.start.uicomponent.activity

import android.widget.TextView
import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.StartUiDelegate
import com.tencent.start.uicomponent.util.LogUtil
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf
import java.util.Timer
import java.util.TimerTask

class StartZennoRioLaunchActivity : StartZennoRioActivity() {

    private var progressTimer: Timer? = null

    /**
     * Resolved through Koin, with gameId and enableHevc passed in that order as its parameters.
     */
    private fun createDelegate(gameId: String, enableHevc: Boolean): StartUiDelegate =
        get { parametersOf(gameId, enableHevc) }

    /**
     * Ticks every 100 ms from the start. The bar first advances by step per tick until it reaches
     * targetPos. Time spent waiting at the last stage then counts towards timeoutMs.
     */
    private fun startProgressTimer(startPos: Int, targetPos: Int, step: Int, timeoutMs: Long) {
        var progressPos = startPos
        var waitTime = 0
        progressTimer = Timer().also {
            it.schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the timer's own thread, so all view and state access is
                    // moved to the UI thread.
                    runOnUiThread {
                        if (!progressStopped) {
                            if (progressPos < targetPos) {
                                progressPos += step
                                setProgressPos(progressPos)
                            } else if (progressStageIndex >= progressStages.size - 1) {
                                // Wait time counts only while the bar sits at its target on the
                                // final stage. It grows in 100 ms steps, so the timeout takes
                                // effect at the first multiple of 100 ms that reaches timeoutMs.
                                waitTime += 100
                                // Once per second, cycle the number of leading spaces and trailing dots
                                if (waitTime % 1000 == 0) {
                                    val loadingText = loadingText()
                                    if (loadingText != null) {
                                        // 1000 % 3 is 1, so each second moves one step. At 1000,
                                        // 2000, 3000 and 4000 ms this gives 1, 2, 3 and then 1
                                        // again.
                                        val dots = (waitTime - 1000) % 3 + 1
                                        val text = StringBuilder()
                                            .append("   ".subSequence(0, dots))
                                            .append(loadingText)
                                            .append("...".subSequence(0, dots))
                                            .toString()
                                        findViewById<TextView>(R.id.text_game_loading).text = text
                                    }
                                }
                                if (waitTime >= timeoutMs) {
                                    LogUtil.warn("SDKLaunchActivity", "ProgressTimer timeout, stopGame will be invoked")
                                    stopProgressTimer()
                                    reportParams.put("launchTimeout", "true")
                                    launchReporter.reportResult(1)
                                    stopGame()
                                }
                            }
                        }
                    }
                }
            }, 0L, 100L)
        }
    }
}
