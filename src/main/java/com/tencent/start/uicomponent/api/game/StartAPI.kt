/*
 * Forwards a cloud-game client's calls to the static StartSDK and StartEventLooper entry points,
 * adding a per-instance id, the context used for init and for a debuggable-build check, and a
 * local settings object. Construction connects the project's LogUtil and ErrorReporter to the
 * SDK's log and event reporting, so that forwarding is in place before any other method runs. Most
 * methods pass their arguments and listener straight through, and results come back only through
 * those listeners. The settings object is shared by startGame, the video parameter methods and the
 * channel getter and setter.
 */
package com.tencent.start.uicomponent.api.game

import android.content.Context
import android.content.pm.ApplicationInfo
import com.tencent.start.sdk.CGAreaSupportedListener
import com.tencent.start.sdk.CGAuthorizedResultListener
import com.tencent.start.sdk.CGBlackListListener
import com.tencent.start.sdk.CGGameRecoverStatusListener
import com.tencent.start.sdk.CGGameStatusListener
import com.tencent.start.sdk.CGInitResultListener
import com.tencent.start.sdk.CGServiceStatusListener
import com.tencent.start.sdk.IStartCGSettings
import com.tencent.start.sdk.StartCGSettings
import com.tencent.start.sdk.StartEventLooper
import com.tencent.start.sdk.StartGameView
import com.tencent.start.sdk.StartSDK
import com.tencent.start.uicomponent.util.ErrorReporter
import com.tencent.start.uicomponent.util.LogUtil
import java.util.UUID

class StartAPI(val context: Context) {
    /**
     * A random UUID made once per instance and never reassigned, so two StartAPI objects report
     * different ids.
     */
    private val instanceId = UUID.randomUUID().toString()

    /**
     * Held per instance: the video and channel methods write into it, and startGame may add a
     * debug extra to it.
     */
    private val settings: IStartCGSettings = StartCGSettings()

    /**
     * Runs during construction, so logs and error events from the utility classes reach the SDK as
     * soon as the object exists.
     */
    init {
        // 日志和事件
        LogUtil.setLogCallback { level, tag, msg, timestamp, extra ->
            StartSDK.reportLog(level, tag, msg, timestamp, extra)
        }
        // Both kinds of callback are passed on unchanged: named events with string parameters, and
        // typed events with a timestamp plus raw data and extension strings.
        ErrorReporter.setListener(object : ErrorReporter.EventCallback {
            override fun reportEvent(eventName: String, eventParams: Map<String, String>) {
                StartSDK.reportEvent(eventName, eventParams)
            }

            override fun report(type: Int, timestamp: Int, eventData: String, eventExt: String) {
                StartSDK.reportCommonEvt(type, timestamp, eventData, eventExt)
            }
        })
    }

    fun getInstanceId(): String {
        return instanceId
    }

    // 以下为Start SDK API封装

    fun init(envType: Int, cgInitResultListener: CGInitResultListener) {
        // The stored context goes to the SDK, and the outcome arrives through the listener rather
        // than as a return value.
        StartSDK.init(context, envType, cgInitResultListener)
    }

    /**
     * Works like the two-argument init but also hands a pay channel string to the SDK.
     */
    fun init(envType: Int, payChannel: String, cgInitResultListener: CGInitResultListener) {
        StartSDK.init(context, envType, payChannel, cgInitResultListener)
    }

    fun unInit() {
        StartSDK.unInit()
    }

    fun loginAuth(openId: String, accessToken: String, cgAuthorizedResultListener: CGAuthorizedResultListener) {
        StartSDK.loginAuth(openId, accessToken, cgAuthorizedResultListener)
    }

    fun loginAuth(code: String, cgAuthorizedResultListener: CGAuthorizedResultListener) {
        StartSDK.loginAuth(code, cgAuthorizedResultListener)
    }

    fun loginAuthByQQCode(code: String, cgAuthorizedResultListener: CGAuthorizedResultListener) {
        StartSDK.loginAuthByQQCode(code, cgAuthorizedResultListener)
    }

    fun loginAuthByToken(token: String, cgAuthorizedResultListener: CGAuthorizedResultListener) {
        StartSDK.loginAuthByToken(token, cgAuthorizedResultListener)
    }

    fun loginAuthByIdip(gameId: String, id: String, serviceType: String, idipCmdBody: String,
                        cgAuthorizedResultListener: CGAuthorizedResultListener) {
        StartSDK.loginByIDIP(gameId, id, serviceType, idipCmdBody, cgAuthorizedResultListener)
    }

    fun loginAuth(appId: String, openId: String, accessToken: String, gameId: String,
                  cgAuthorizedResultListener: CGAuthorizedResultListener) {
        StartSDK.loginAuth(appId, openId, accessToken, gameId, cgAuthorizedResultListener)
    }

    fun notifyClientRechargeCompleted() {
        StartSDK.notifyClientRechargeCompleted()
    }

    fun scheduleGame(cgGameStatusListener: CGGameStatusListener) {
        StartSDK.scheduleGame(cgGameStatusListener)
    }

    fun checkZennoRioServiceAvailable(gameId: String?, cgServiceStatusListener: CGServiceStatusListener) {
        StartSDK.checkZennoRioServiceAvailable(gameId, cgServiceStatusListener)
    }

    fun checkHardwareSupport(cgBlackListListener: CGBlackListListener) {
        StartSDK.checkHardwareSupported(cgBlackListListener)
    }

    fun checkCurrentAreaSupported(cgAreaSupportedListener: CGAreaSupportedListener) {
        StartSDK.checkCurrentAreaSupported(cgAreaSupportedListener)
    }

    fun checkGameRecoverable(userId: String, gameId: String, cgGameRecoverStatusListener: CGGameRecoverStatusListener) {
        StartSDK.checkGameRecoverable(userId, gameId, cgGameRecoverStatusListener)
    }

    fun playGame(cgGameStatusListener: CGGameStatusListener) {
        StartSDK.playGame(cgGameStatusListener)
    }

    /**
     * When the caller gives no code, 0 is sent.
     */
    fun stopGame(code: Int = 0) {
        StartSDK.stopGame(code)
    }

    fun suspendGame() {
        StartSDK.suspendGame()
    }

    fun resumeGame() {
        StartSDK.resumeGame()
    }

    fun playGameWithView(gameView: StartGameView, cgGameStatusListener: CGGameStatusListener) {
        StartSDK.playGameWithGameView(gameView, cgGameStatusListener)
    }

    /**
     * The debug check tests the FLAG_DEBUGGABLE bit of the context's application flags on every
     * call. For example, flags with that bit set give a non-zero result, and the branch is then
     * taken only if the stored extra is null or empty.
     */
    fun startGame(userId: String, gameId: String, launchParam: String, cmdLine: String,
                  cgGameStatusListener: CGGameStatusListener) {
        // Fall back to the default debug endpoint when none is configured, in debuggable builds only
        if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0 &&
            settings.getExtra("debug", "uri").isNullOrEmpty()) {
            settings.putExtra("debug", "uri", "ws://192.168.0.129/debug")
        }
        // In debuggable builds the debug extra is filled in before the start call, and a
        // non-empty value already stored is left as it is.
        StartSDK.startGame(userId, gameId, launchParam, cmdLine, cgGameStatusListener)
    }

    fun showGame(gameView: StartGameView, cgGameStatusListener: CGGameStatusListener) {
        StartSDK.showGame(gameView, cgGameStatusListener)
    }

    fun bandwidth(cgGameStatusListener: CGGameStatusListener) {
        StartSDK.doBandwidthTest(cgGameStatusListener)
    }

    fun scaleView(ratio: Float) {
        StartSDK.scaleView(ratio)
    }

    /**
     * Writes resolution and fps into settings without sending a change request to the SDK.
     */
    fun setVideoParam(resolution: Int, fps: Int, codec: Int) {
        settings.setResolution(resolution)
        settings.setFps(fps)
    }

    /**
     * Stores the height argument as the resolution setting before the SDK is asked to apply video
     * settings, so the new value is already in settings when the request is made.
     */
    fun requestChangeResolution(width: Int, height: Int) {
        settings.setResolution(height)
        StartSDK.requestChangeVideoSettings()
    }

    /**
     * The default argument reads the current fps from settings. Calling requestChangeFps() with no
     * argument therefore writes the same value back and only re-sends the change request: a stored
     * 30 stays 30.
     */
    fun requestChangeFps(fps: Int = settings.fps) {
        settings.setFps(fps)
        StartSDK.requestChangeVideoSettings()
    }

    fun restoreView() {
        StartSDK.restoreView()
    }

    /**
     * Input-related calls, here and in the methods below, go to StartEventLooper instead of
     * StartSDK.
     */
    fun setClickMoveEnabled(enabled: Boolean) {
        StartEventLooper.setClickMoveEnabled(enabled)
    }

    fun sendStartGamepadInOut(id: String, info: String, isIn: Boolean) {
        StartEventLooper.sendStartGamePadInOut(id, info, isIn)
    }

    fun setStartGamepadMaxCount(max: Int) {
        StartEventLooper.setStartGamepadMaxCount(max)
    }

    fun requestStartSoftInputView(show: Boolean) {
        StartEventLooper.requestSoftInput(show)
    }

    /**
     * Kept under the group "game" and the key "start_channel" in this instance's settings.
     */
    fun setStartChannel(channel: String) {
        settings.putExtra("game", "start_channel", channel)
    }

    /**
     * Reads the same group and key that setStartChannel writes, from this instance's settings
     * only.
     */
    fun getStartChannel(): String {
        return settings.getExtra("game", "start_channel")
    }
}
