package com.tencent.start.uicomponent.activity

import android.app.Activity
import android.view.InputDevice
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.tencent.start.sdk.CGGameStatusListener
import com.tencent.start.sdk.StartGameView
import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.StartUiDelegate
import com.tencent.start.uicomponent.activity2.ZennoRioErrors
import com.tencent.start.uicomponent.util.InputDeviceHelper
import com.tencent.start.uicomponent.util.LogUtil
import com.tencent.start.uicomponent.widget.StartLoadingWidget
import com.tencent.start.uicomponent.widget.StartNetStatusWidget
import com.tencent.start.uicomponent.widget.StartNotifyWidget
import org.jetbrains.anko.doAsync

/**
 * Activity that hosts a running cloud game; all SDK game status events reach it through
 * GameStatusListener.
 */
internal class StartZennoRioPlayActivity : Activity() {
    
    /** 游戏状态监听实现 */
    private class GameStatusListener(
            private val gameActivity: StartZennoRioPlayActivity
    ) : CGGameStatusListener {

        /**
         * 监听游戏状态回调
         */
        override fun onGameStatus(statusId: Int, message: String) {
            // 记录 TraceId
            parseTraceId(gameActivity, message)?.let { (cgTraceId, toolsStartTraceId) ->
                recordTraceId(gameActivity, cgTraceId, toolsStartTraceId)
            }
            // 记录日志
            if (listOf(
                            35,
                            1001
                    ).contains(statusId)
            ) {
                // Status 35 and 1001 are logged at info level and every other status at debug. The
                // TraceId is recorded first, whatever the status, whenever parseTraceId returns a
                // pair.
                LogUtil.info("SDKPlayActivity", "show GameStatusId $statusId message: $message")
            } else {
                LogUtil.debug("SDKPlayActivity", "show GameStatusId $statusId message: $message")
            }

            // 状态分发
            when (statusId) {
                // Both 33 and 34 take the error path: the codes are parsed and recorded on the
                // callback thread, and only the dialog is posted to the UI thread.
                33, 34 -> {
                    // The message resource is looked up in order: the exact (tracker code, detail)
                    // pair, then the tracker code with the wildcard sub code, then a generic
                    // fallback by range. A tracker code of 29999 falls back to the launch error,
                    // while 30000 falls back to the game error.
                    LogUtil.error("SDKPlayActivity", "GameStatusIdGameError: $message")
                    // 解析错误码
                    val (cgErrorCode, trackerErrorCode, trackerDetail) = parseErrorCode(gameActivity, message)
                    // 记录错误码
                    recordErrorCode(gameActivity, cgErrorCode, trackerErrorCode, trackerDetail)
                    // 错误信息获取
                    val resId = ZennoRioErrors.errorMessages[Pair(trackerErrorCode, trackerDetail)]
                            ?: ZennoRioErrors.errorMessages[Pair(trackerErrorCode, ZennoRioErrors.wildcardSubCode)]
                            ?: if (trackerErrorCode < 30000) R.string.start_cloud_game_error_launch else R.string.start_cloud_game_error_game
                    // When the resolved text contains the literal "%d-%d-%d", it is filled with
                    // the SDK code, tracker code and detail, giving for example "...1-30001-5",
                    // and the feedback dialog is shown. Any other text goes to the plain exit
                    // dialog.
                    val errorMessage = gameActivity.getString(resId)
                    // 错误弹窗
                    if (errorMessage.contains("%d-%d-%d")) {
                        // 带错误码的反馈
                        gameActivity.runOnUiThread(GameErrorFeedbackRunnable(String.format(errorMessage, cgErrorCode, trackerErrorCode, trackerDetail), this))
                    } else {
                        // 一般错误弹窗
                        gameActivity.runOnUiThread(GameErrorDialogRunnable(errorMessage, this))
                    }
                }
                202 -> {
                    LogUtil.debug("SDKPlayActivity", "GameStatusIdSceneChanged: $message")
                    val (scene, layoutId, pageIndex) = parseSceneChanged(gameActivity, message)
                    changeVirtualLayout(gameActivity, getGameId(gameActivity), scene, layoutId, pageIndex)
                }
                36 -> {
                    LogUtil.debug("SDKPlayActivity", "GameStatusIdQuit finish")
                    // 退出页面
                    gameActivity.runOnUiThread(ExitCheckRunnable(this))
                }
                41 -> {
                    LogUtil.debug("SDKPlayActivity", "GameStatusIdDoReconnect $message")
                    // Reconnecting
                    gameActivity.runOnUiThread(ReconnectingRunnable(this))
                }
                42 -> {
                    LogUtil.debug("SDKPlayActivity", "GameStatusIdReconnectSuccess")
                    // Reconnect Success
                    gameActivity.runOnUiThread(NetStatusRunnable(this))
                }
                37 -> {
                    // 游戏就绪
                    gameActivity.runOnUiThread(GameReadyRunnable(this))
                }
                // The statistics are parsed here on the callback thread. Only the view update is
                // posted, so the UI thread does no string parsing.
                35 -> {
                    // 解析网络状态
                    val (netLevel, netDelay, packetRate) = parseStatistics(gameActivity, message)
                    val debugName = parseDebugStatistics(gameActivity, message)
                    val debugNetInfo = parseDebugInformation(gameActivity, message)
                    // 更新网络状态显示
                    gameActivity.runOnUiThread(NetStatusRunnable2(this, netDelay, debugName, debugNetInfo))
                }
                207 -> {
                    // 请求网页
                    LogUtil.debug("SDKPlayActivity", "GameStatusIdRequestWebsite: $message")
                    val (url, headers) = parseRequestWebsite(gameActivity, message)
                    gameActivity.runOnUiThread(WebsiteRequestRunnable(this, url, headers))
                }
                209 -> {
                    LogUtil.debug("SDKPlayActivity", "GameStatusIdExitBecauseOfLoginOtherSide: $message")
                    gameActivity.runOnUiThread(LoginElsewhereRunnable(this))
                }
                205 -> {
                    LogUtil.debug("SDKPlayActivity", "GameStatusIdStopCountDown: $message")
                    gameActivity.runOnUiThread(ReconnectRunnable(this))
                }
                203 -> {
                    LogUtil.debug("SDKPlayActivity", "GameStatusIdGameRemainSeconds: $message")
                    gameActivity.runOnUiThread(GameRemainSecondsRunnable(this, message))
                }
                204 -> {
                    LogUtil.debug("SDKPlayActivity", "GameStatusIdExitBecauseOfNoTime: $message")
                    gameActivity.runOnUiThread(ExitTimeoutRunnable(this))
                }
            }
        }

        /**
         * The loading flag is cleared before the launching layout's visibility is read back from
         * it, so that layout ends GONE unless the flag is set again in between.
         */
        class GameReadyRunnable(private val listener: GameStatusListener) : Runnable {
            override fun run() {
                val activity = listener.gameActivity
                setGameTime(activity, System.currentTimeMillis())
                // 结束加载
                setShowGameLoading(activity, false)
                val game = getGame(activity)
                game.bindGameView(activity, activity.findViewById<StartGameView>(R.id.game_view), getGameApi(activity))
                // The virtual gamepad is announced before any physical device.
                getGameApi(activity).sendStartGamepadInOut("START_VIRTUAL_GAME_PAD", "START_VIRTUAL_GAME_PAD", true)
                // 把设备都发出去
                val deviceIds = InputDeviceHelper.getDeviceIds()
                if (deviceIds.isNotEmpty()) {
                    for (deviceId in deviceIds) {
                        // getDevice returns null for an id whose device has gone since the ids
                        // were read, and such ids are skipped.
                        val device = InputDevice.getDevice(deviceId)
                        device?.also {
                            getGameApi(activity).sendStartGamepadInOut(it.descriptor, it.name, true)
                        }
                    }
                }
                // 通知结束加载
                activity.findViewById<FrameLayout>(R.id.layout_game_launching).visibility = if (getShowGameLoading(activity)) View.VISIBLE else View.GONE
                // 修正布局
                changeVirtualLayout(
                    activity,
                    getGameId(activity),
                    getSceneId(activity),
                    getLayoutId(activity),
                    getExtra(activity)
                )
                // 启动虚拟手柄引导
                activity.invokeShowGuide()
            }
        }

        /**
         * While reconnecting, the delay is reset to 0 with the loading indicator shown. The launch
         * progress thread is stopped and the debug texts are cleared, so stale figures are not
         * shown during the outage.
         */
        class ReconnectingRunnable(private val listener: GameStatusListener) : Runnable {
            override fun run() {
                val activity = listener.gameActivity
                // 提示网络波动
                activity.findViewById<StartNetStatusWidget>(R.id.net_status).setNetDelay(0)
                activity.findViewById<StartNetStatusWidget>(R.id.net_status).setNetLoading(true)
                // 隐藏 加载提示
                activity.findViewById<FrameLayout>(R.id.layout_game_launching).visibility = View.GONE
                activity.findViewById<StartLoadingWidget>(R.id.game_launching_progress_wait).setWaitPosition(0)
                activity.findViewById<StartLoadingWidget>(R.id.game_launching_progress_wait).stopUpdatePositionThread()
                // 显示 网络状态提示
                activity.findViewById<StartNetStatusWidget>(R.id.net_status).visibility = View.VISIBLE
                // The hide layout is shown again only when the game view is currently hidden.
                if (activity.isStartGameViewHide()) {
                    activity.findViewById<FrameLayout>(R.id.game_hide_layout).visibility = View.VISIBLE
                }
                // 隐藏调试信息布局
                activity.findViewById<TextView>(R.id.text_statistics).text = ""
                activity.findViewById<TextView>(R.id.text_debug).text = ""
            }
        }

        class NetStatusRunnable(private val listener: GameStatusListener) : Runnable {
            override fun run() {
                listener.gameActivity.findViewById<StartNetStatusWidget>(R.id.net_status).setNetLoading(false)
            }
        }

        class NetStatusRunnable2(
            private val listener: GameStatusListener,
            private val netDelay: Int,
            private val statistics: String,
            private val debugInfo: String
        ) : Runnable {
            override fun run() {
                val activity = listener.gameActivity
                // 更新网络状态
                activity.findViewById<StartNetStatusWidget>(R.id.net_status).setNetDelay(netDelay)
                // netLevel is read after setNetDelay, so it reflects the delay just set. Level 2
                // shows the bad-network tip again on every statistics event while it lasts.
                if (activity.findViewById<StartNetStatusWidget>(R.id.net_status).netLevel == 2) {
                    // 网络状态较差
                    activity.findViewById<StartNotifyWidget>(R.id.notify_tip).showNotifyText(activity.getString(R.string.start_cloud_game_net_status_bad))
                }
                // 更新调试信息布局
                activity.findViewById<TextView>(R.id.text_statistics).text = statistics
                activity.findViewById<TextView>(R.id.text_debug).text = debugInfo
            }
        }

        class WebsiteRequestRunnable(
            private val listener: GameStatusListener,
            private val url: String,
            private val headers: HashMap<String, String>
        ) : Runnable {
            /**
             * The game is started again with the url and headers from the status message, on the
             * UI thread.
             */
            override fun run() {
                val activity = listener.gameActivity
                val game = getGame(activity)
                game.startGame(activity, getUserId(activity), url, headers)
            }
        }

        /**
         * The error page is shown first, then the root activity is finished and this page last, so
         * the page is opened from a live activity.
         */
        class LoginElsewhereRunnable(private val listener: GameStatusListener) : Runnable {
            override fun run() {
                val activity = listener.gameActivity
                // 退出页面
                StartUiDelegate.showCommonErrorPage(activity)
                // 退出 RootActivity
                StartUiDelegate.finishRootActivity(activity)
                // 结束当前页面
                activity.finish()
            }
        }

        /** 游戏时间查询结果的日志回调 */
        object GameTimeQueryLogger : (Boolean, Int, Int) -> Unit {
            override fun invoke(result: Boolean, errorCode: Int, remainSeconds: Int) {
                LogUtil.debug(
                    "SDKPlayActivity",
                    "GameTimeQuery when GameStatusIdStopCountDown return $result $errorCode $remainSeconds"
                )
            }
        }

        class GameRemainSecondsRunnable(
            private val listener: GameStatusListener,
            private val message: String
        ) : Runnable {
            /**
             * The countdown is restarted from the parsed seconds on each event, replacing any
             * earlier value.
             */
            override fun run() {
                val activity = listener.gameActivity
                val remainSeconds = parseRemainSeconds(activity, message)
                startGameTimeCountdownTimer(activity, remainSeconds)
                // 游戏时间
                activity.doAsync {
                    getGame(activity).checkGameState(listener.gameActivity, getToken(activity), GameTimeQueryLogger)
                }
            }
        }

        /**
         * Same order as for logging in elsewhere: timeout page, then root activity, then this
         * page.
         */
        class ExitTimeoutRunnable(private val listener: GameStatusListener) : Runnable {
            override fun run() {
                // 超时退出
                val activity = listener.gameActivity
                StartUiDelegate.showTimeoutErrorPage(activity)
                // 结束 RootActivity
                StartUiDelegate.finishRootActivity(activity)
                // 结束当前页面
                activity.finish()
            }
        }

        class ReconnectRunnable(private val listener: GameStatusListener) : Runnable {
            override fun run() {
                val activity = listener.gameActivity
                activity.findViewById<FrameLayout>(R.id.layout_game_reconnect).visibility = View.GONE
            }
        }

        /**
         * Exit status defers to checkExitTencentCloudApp rather than finishing the page directly.
         */
        class ExitCheckRunnable(private val listener: GameStatusListener) : Runnable {
            override fun run() {
                val activity = listener.gameActivity
                activity.checkExitTencentCloudApp()
            }
        }

        class GameErrorDialogRunnable(
            private val errorMessage: String,
            private val listener: GameStatusListener
        ) : Runnable {
            override fun run() {
                val activity = listener.gameActivity
                val dialog = activity.openBackTencentCloudAppDialog(errorMessage,null)
                // The dialog is not cancelable, so back or an outside tap cannot dismiss it; only
                // its own action closes it.
                dialog.setCancelable(false)
                dialog.show()
            }
        }

        class GameErrorFeedbackRunnable(
            private val resourceErrorMessage: String,
            private val listener: GameStatusListener
        ) : Runnable {
            override fun run() {
                val activity = listener.gameActivity
                // The formatted error text is passed as a one-element list together with the
                // current user id.
                activity.openFeedbackDialog(StartUiDelegate.getUserId(activity), listOf(resourceErrorMessage), "SF2216-20630797-15")
            }
        }
    }
}
