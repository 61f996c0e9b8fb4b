package app.zennorio.wrapper

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log

import com.tencent.start.sdk.CGAreaSupportedListener
import com.tencent.start.sdk.CGAuthorizedResultListener
import com.tencent.start.sdk.CGGameControllerListener
import com.tencent.start.sdk.CGGameListResultListener
import com.tencent.start.sdk.CGGameMaintainStatusListener
import com.tencent.start.sdk.CGGameRecoverStatusListener
import com.tencent.start.sdk.CGGameStatusListener
import com.tencent.start.sdk.CGInitResultListener
import com.tencent.start.sdk.CGServiceStatusListener
import com.tencent.start.sdk.CGStartChildProtectListener
import com.tencent.start.sdk.CGStartFeedbackUrlListener
import com.tencent.start.sdk.CGStartMiniProgramQrCodeListener
import com.tencent.start.sdk.CGStartProductListListener
import com.tencent.start.sdk.CGStartRedirectUrlListener
import com.tencent.start.sdk.CGStartTempTokenListener
import com.tencent.start.sdk.CGStartUserConsumeListListener
import com.tencent.start.sdk.CGStartUserInfoListener
import com.tencent.start.sdk.CGStartUserPresentActivityTimeListener
import com.tencent.start.sdk.CGStartUserTimeInfoListener
import com.tencent.start.sdk.CGStartUserTimeListListener
import com.tencent.start.sdk.CGZoneListResultListener
import com.tencent.start.sdk.IStartCGSettings
import com.tencent.start.sdk.StartCGSettings
import com.tencent.start.sdk.StartEventLooper
import com.tencent.start.sdk.StartGameView
import com.tencent.start.sdk.StartSDK

import app.common.log.LogSink
import app.log.LogHelper
import app.common.log.LogSinkAdapter

/**
 * Wrapper over the Start cloud-game SDK ([StartSDK] / [StartEventLooper]).
 * It also serves as the [LogSink] that forwards host log lines to the SDK's log.
 */
class ZennoRioWrapper : LogSink {

    /** SDK settings store; read through [getExtra]. */
    @JvmField
    val settings: IStartCGSettings = StartCGSettings()

    /**
     * Registering in init means every new instance replaces the process-wide sink, so log lines go
     * to the wrapper created most recently.
     */
    init {
        // The adapter holds this wrapper, so the sink keeps the instance reachable for as long as
        // LogHelper keeps the adapter.
        LogHelper.setSink(LogSinkAdapter(this))
    }

    /** Initialize the Start SDK. */
    fun init(
        context: Context,
        appID: Int,
        cgInitResultListener: CGInitResultListener,
    ) {
        StartSDK.init(context, appID, cgInitResultListener)
    }

    /** Initialize the Start SDK with pay channel, auth info and device id. */
    fun init(
        context: Context,
        appID: Int,
        payChannel: String,
        auth: String,
        deviceId: String,
        sdkType: Int,
        cgInitResultListener: CGInitResultListener,
    ) {
        StartSDK.init(context, appID, payChannel, auth, deviceId, sdkType, cgInitResultListener)
    }

    /** Initialize the Start SDK with pay channel. */
    fun init(
        context: Context,
        appID: Int,
        payChannel: String,
        cgInitResultListener: CGInitResultListener,
    ) {
        StartSDK.init(context, appID, payChannel, cgInitResultListener)
    }

    /** Uninitialize the Start SDK. */
    fun unInit() {
        StartSDK.unInit()
    }

    /** Login TCloud Start SDK use wxCode. */
    fun loginByWXCode(
        code: String,
        cgAuthorizedResultListener: CGAuthorizedResultListener,
    ) {
        StartSDK.loginAuthByWXCode(code, cgAuthorizedResultListener)
    }

    /** Login TCloud Start SDK use qqCode. */
    fun loginByQQCode(
        code: String,
        cgAuthorizedResultListener: CGAuthorizedResultListener,
    ) {
        StartSDK.loginAuthByQQCode(code, cgAuthorizedResultListener)
    }

    /** Login TCloud Start SDK use token. */
    fun loginByToken(
        token: String,
        cgAuthorizedResultListener: CGAuthorizedResultListener,
    ) {
        StartSDK.loginAuthByToken(token, cgAuthorizedResultListener)
    }

    /** Login TCloud Start SDK use username and password. */
    fun loginByPassword(
        tempToken: String,
        userName: String,
        userPassword: String,
        cgAuthorizedResultListener: CGAuthorizedResultListener,
    ) {
        StartSDK.loginAuthByPassword(tempToken, userName, userPassword, cgAuthorizedResultListener)
    }

    /** Schedule game. */
    fun scheduleGame(cgGameStatusListener: CGGameStatusListener) {
        StartSDK.scheduleGame(cgGameStatusListener)
    }

    /** Play game. */
    fun playGame(cgGameStatusListener: CGGameStatusListener) {
        StartSDK.playGame(cgGameStatusListener)
    }

    /** Suspend game. */
    fun suspendGame() {
        StartSDK.suspendGame()
    }

    /** Resume game. */
    fun resumeGame() {
        StartSDK.resumeGame()
    }

    /** Signal zoom status. */
    fun setViewZoom(zoom: Boolean) {
        // Reports zoom state to the SDK without changing the view itself; scaleView is the
        // separate call that sets a scale.
        StartSDK.signalViewZoom(zoom)
    }

    /**
     * Forwards the scale factor as given; no range check is applied here.
     */
    fun scaleView(scale: Float) {
        StartSDK.scaleView(scale)
    }

    /** Stop game. */
    fun stopGame() {
        StartSDK.stopGame()
    }

    /** Request change video settings. */
    fun requestChangeVideoSettings() {
        StartSDK.requestChangeVideoSettings()
    }

    /** Enable or disable the remote input service. */
    fun setRemoteInputService(allow: Boolean) {
        // Calls enableRemoteInputService, which is separate from enableRemoteInput used by
        // enableRemoteInput().
        StartSDK.enableRemoteInputService(allow)
    }

    /** Get start temp token by code. */
    fun requestStartTempToken(
        oauthType: Int,
        code: String,
        cgStartTempTokenListener: CGStartTempTokenListener,
    ) {
        StartSDK.requestStartTempTokenByCode(oauthType, code, cgStartTempTokenListener)
    }

    /** Login AuthInfo use code. */
    fun loginByCode(
        code: String,
        cgAuthorizedResultListener: CGAuthorizedResultListener,
    ) {
        // Same SDK entry point as loginByOpenId and loginByOpenIdForGame; the overload is chosen
        // only by argument count.
        StartSDK.loginAuth(code, cgAuthorizedResultListener)
    }

    /** Login AuthInfo use openId and accessToken. */
    fun loginByOpenId(
        openId: String,
        accessToken: String,
        cgAuthorizedResultListener: CGAuthorizedResultListener,
    ) {
        StartSDK.loginAuth(openId, accessToken, cgAuthorizedResultListener)
    }

    /** Login AuthInfo use openId and accessToken for target game. */
    fun loginByOpenIdForGame(
        openId: String,
        accessToken: String,
        gameId: String,
        cgAuthorizedResultListener: CGAuthorizedResultListener,
    ) {
        // The gameId argument selects the four-argument loginAuth overload.
        StartSDK.loginAuth(openId, accessToken, gameId, cgAuthorizedResultListener)
    }

    /** Get user info by token. */
    fun getUserInfo(
        token: String,
        cgStartUserInfoListener: CGStartUserInfoListener,
    ) {
        StartSDK.getStartUserInfo(token, cgStartUserInfoListener)
    }

    /** Get user time info by token. */
    fun getUserTimeInfo(
        token: String,
        cgStartUserTimeInfoListener: CGStartUserTimeInfoListener,
    ) {
        StartSDK.getStartUserTimeInfo(token, cgStartUserTimeInfoListener)
    }

    /** Get user time list by token. */
    fun getUserTimeList(
        startToken: String,
        cgStartUserTimeListListener: CGStartUserTimeListListener,
    ) {
        StartSDK.getStartUserTimeList(startToken, cgStartUserTimeListListener)
    }

    /** Get user consume list. */
    fun getUserConsumeList(
        startToken: String,
        cgStartUserConsumeListListener: CGStartUserConsumeListListener,
    ) {
        StartSDK.getStartUserConsumeList(startToken, cgStartUserConsumeListListener)
    }

    /** Get user present activity time. */
    fun getUserPresentActivityTime(
        startToken: String,
        cgStartUserPresentActivityTimeListener: CGStartUserPresentActivityTimeListener,
    ) {
        StartSDK.getStartUserPresentActivityTime(startToken, cgStartUserPresentActivityTimeListener)
    }

    /** Request feedback url with additional extra params. */
    fun requestFeedbackUrl(
        startToken: String,
        params: String,
        extra: String?,
        processType: Int,
        cgStartFeedbackUrlListener: CGStartFeedbackUrlListener,
    ) {
        // extra is nullable here and is passed through to the SDK unchanged.
        StartSDK.requestFeedbackUrl(startToken, params, extra, processType, cgStartFeedbackUrlListener)
    }

    /** Request feedback url with additional extra params. */
    fun requestFeedbackUrl(
        params: String,
        extra: String?,
        processType: Int,
        cgStartFeedbackUrlListener: CGStartFeedbackUrlListener,
    ) {
        // This overload omits startToken; the rest of its arguments match the five-argument form.
        StartSDK.requestFeedbackUrl(params, extra, processType, cgStartFeedbackUrlListener)
    }

    /** Get redirect url. */
    fun getRedirectUrl(
        url: String,
        startToken: String,
        vendorAppId: Int,
        cgStartRedirectUrlListener: CGStartRedirectUrlListener,
    ) {
        StartSDK.getStartRedirectUrl(startToken, url, vendorAppId, cgStartRedirectUrlListener)
    }

    /** Get product list by product tag. */
    fun getProductList(
        startToken: String,
        productTag: String,
        cgStartProductListListener: CGStartProductListListener,
    ) {
        StartSDK.getStartProductList(startToken, productTag, cgStartProductListListener)
    }

    /** Request game list with callback. */
    fun requestGameList(
        startToken: String,
        appVersion: String,
        partner: String,
        resVersion: String,
        cgGameListResultListener: CGGameListResultListener,
    ) {
        StartSDK.requestGameList(startToken, appVersion, partner, resVersion, cgGameListResultListener)
    }

    fun requestZoneList(
        serviceId: String,
        cgZoneListResultListener: CGZoneListResultListener,
    ) {
        // The SDK method name is spelled requestZonelist, with a lower-case l, unlike the
        // wrapper's own name.
        StartSDK.requestZonelist(serviceId, cgZoneListResultListener)
    }

    /** Start game with selected information. */
    fun startGame(
        userId: String,
        gameId: String,
        cmdLine: String,
        cgGameStatusListener: CGGameStatusListener,
    ) {
        // This overload passes an empty launch parameter, so callers that need one must use the
        // overload that takes launchParam and authInfo.
        StartSDK.startGame(userId, gameId, "", cmdLine, cgGameStatusListener)
    }

    /** Start game with selected information. */
    fun startGame(
        userId: String,
        gameId: String,
        launchParam: String,
        cmdLine: String,
        authInfo: String,
        cgGameStatusListener: CGGameStatusListener,
    ) {
        // Unlike the shorter overload, this routes through startGameWithAuthInfo, so authInfo
        // reaches the SDK only through this path.
        StartSDK.startGameWithAuthInfo(userId, gameId, launchParam, cmdLine, authInfo, cgGameStatusListener)
    }

    /** Child protection: judge whether the user may log in. */
    fun childProtectJudgeLogin(
        gameId: String,
        userId: String,
        startToken: String,
        cgStartChildProtectListener: CGStartChildProtectListener,
    ) {
        StartSDK.childProtectJudgeLogin(gameId, userId, startToken, cgStartChildProtectListener)
    }

    /** Child protection: report an executed rule. */
    fun childProtectReportExecute(
        userId: String,
        gameId: String,
        startToken: String,
        ruleName: String,
        traceId: String,
    ) {
        StartSDK.childProtectReportExecute(userId, gameId, startToken, ruleName, traceId)
    }

    /** Check whether the cloud game service is available. */
    fun checkServiceAvailable(
        businessId: String?,
        cgServiceStatusListener: CGServiceStatusListener,
    ) {
        // businessId may be null and is passed on unchanged; no default is substituted.
        StartSDK.checkZennoRioServiceAvailable(businessId, cgServiceStatusListener)
    }

    /** Request game maintenance status. */
    fun requestGameMaintainStatus(
        startToken: String,
        appVersion: String,
        partner: String,
        resVersion: String,
        cgGameMaintainStatusListener: CGGameMaintainStatusListener,
    ) {
        StartSDK.requestGameMaintainStatus(startToken, appVersion, partner, resVersion, cgGameMaintainStatusListener)
    }

    fun checkGameRecoverable(
        userId: String,
        gameId: String,
        cgGameRecoverStatusListener: CGGameRecoverStatusListener,
    ) {
        StartSDK.checkGameRecoverable(userId, gameId, cgGameRecoverStatusListener)
    }

    /** Check whether the current area is supported. */
    fun checkCurrentAreaSupported(cgAreaSupportedListener: CGAreaSupportedListener) {
        StartSDK.checkCurrentAreaSupported(cgAreaSupportedListener)
    }

    /** Do bandwidth test. */
    fun doBandwidthTest(cgGameStatusListener: CGGameStatusListener) {
        StartSDK.doBandwidthTest(cgGameStatusListener)
    }

    /** Show game in view. */
    fun showGame(
        gameView: StartGameView,
        cgGameStatusListener: CGGameStatusListener,
    ) {
        StartSDK.showGame(gameView, cgGameStatusListener)
    }

    /** Restore game view. */
    fun restoreView() {
        StartSDK.restoreView()
    }

    /** Set start virtual mouse status. */
    fun setVirtualCursorEnabled(enabled: Boolean) {
        StartSDK.setVirtualCursorEnabled(enabled)
    }

    /** Send keyboard key. */
    fun sendKeyboardKey(
        keyCode: Int,
        isDown: Boolean,
    ) {
        StartEventLooper.sendStartKeyboardKey(keyCode, isDown)
    }

    /** Set start gamepad maximum count. */
    fun setGamepadMaxCount(maxGamepadCount: Int) {
        StartEventLooper.setStartGamepadMaxCount(maxGamepadCount)
    }

    /** Send gamepad in or out. */
    fun sendGamePadInOut(
        id: String,
        info: String,
        connect: Boolean,
    ) {
        // The id passed here is the caller's own; it is not tied to the fixed id used by the
        // button, trigger and axis sends.
        StartEventLooper.sendStartGamePadInOut(id, info, connect)
    }

    /** Send gamepad button key event. */
    fun sendGamepadButton(
        keyCode: Int,
        isDown: Boolean,
    ) {
        // Gamepad button, trigger and axis events always go to the fixed id
        // "START_VIRTUAL_GAME_PAD", whatever id was given to sendGamePadInOut.
        StartEventLooper.sendStartGamepadButton("START_VIRTUAL_GAME_PAD", keyCode, isDown)
    }

    /** Send gamepad trigger button event. */
    fun sendGamepadTriggerButton(
        keyCode: Int,
        value: Float,
    ) {
        // Uses the same fixed pad id as the button and axis sends, so all three input kinds target
        // one virtual pad.
        StartEventLooper.sendStartGamepadTriggerButton("START_VIRTUAL_GAME_PAD", keyCode, value)
    }

    /** Send gamepad axis event. */
    fun sendGamepadAxis(
        axis: Int,
        xValue: Float,
        yValue: Float,
    ) {
        // Carries the x and y values of one axis together in a single call.
        StartEventLooper.sendStartGamepadAxis("START_VIRTUAL_GAME_PAD", axis, xValue, yValue)
    }

    /** Send soft input commit text. */
    fun sendSoftInputCommitText(commitText: String) {
        StartEventLooper.sendStartSoftInputCommitText(commitText)
    }

    /** Set custom cursor image. */
    fun setCustomCursorImage(drawable: Drawable) {
        StartEventLooper.setCustomCursorImage(drawable)
    }

    /** Enable remote input. */
    fun enableRemoteInput(enable: Boolean) {
        // Calls enableRemoteInput, which is separate from enableRemoteInputService used by
        // setRemoteInputService.
        StartSDK.enableRemoteInput(enable)
    }

    /** Get Mini program qr code. */
    fun getMiniProgramQrCode(
        ip: String,
        scene: Int,
        ssid: String,
        gameId: String,
        userId: String,
        cgStartMiniProgramQrCodeListener: CGStartMiniProgramQrCodeListener,
    ) {
        StartSDK.getMiniProgramQrCode(ip, scene, ssid, gameId, userId, cgStartMiniProgramQrCodeListener)
    }

    /** Enumerate gamepads. */
    fun enumerateGameController(cgGameControllerListener: CGGameControllerListener) {
        StartSDK.enumerateGameController(cgGameControllerListener)
    }

    /** Get Current Tick Count. */
    fun getCurrentTickCount(): Long = StartSDK.getCurrentTickCount()

    /** Set cursor image size in screen. */
    fun setCursorImageSize(
        width: Int,
        height: Int,
    ) {
        StartEventLooper.setCursorImageSize(width, height)
    }

    /** Whether to always show the cursor. */
    fun setAlwaysShowCursor(show: Boolean) {
        StartEventLooper.setAlwaysShowCursor(show)
    }

    /** Allow soft input or not. */
    fun requestSoftInput(allow: Boolean) {
        StartEventLooper.requestSoftInput(allow)
    }

    /** Whether a touch is sent as a left click. */
    fun signalTouchAsLeftClick(touchAsClick: Boolean) {
        StartEventLooper.signalTouchAsLeftClick(touchAsClick)
    }

    /** Enable or disable the SDK's click-move handling. */
    fun setClickMoveEnabled(enable: Boolean) {
        StartEventLooper.setClickMoveEnabled(enable)
    }

    /** Read an SDK-managed extra value from the given settings region. */
    fun getExtra(
        region: String,
        key: String,
    ): String = settings.getExtra(region, key)

    /** Returns the frame right after the first [LogHelper] frame, i.e. LogHelper's caller. */
    private fun findCaller(stack: Array<StackTraceElement>?): StackTraceElement? {
        if (stack != null) {
            for (i in stack.indices) {
                // The last frame is skipped because there is no frame after it to return; a trace
                // ending in a LogHelper frame yields null rather than an index out of bounds.
                if (stack[i].className == LogHelper::class.java.name && i != stack.size - 1) {
                    // The first LogHelper match wins, so if LogHelper calls itself the frame
                    // returned is still the one directly after its first (innermost) frame, which
                    // may be another LogHelper frame.
                    return stack[i + 1]
                }
            }
        }
        // Null also covers an empty trace and a trace with no LogHelper frame at all, such as a
        // direct call to log() that bypasses LogHelper.
        return null
    }

    /**
     * Forwards a host log line to the SDK's log via [StartSDK.reportLog], tagged with the
     * file, method and line of the code that called [LogHelper].
     */
    override fun log(
        severity: Int,
        tag: String?,
        message: String,
    ) {
        // Reading the stack here, inside the sink, means the trace still holds the LogHelper frame
        // that dispatched to this sink, so findCaller can step one frame past it to reach the code
        // that asked to log.
        val caller = findCaller(Thread.currentThread().stackTrace)

        /* Android log priority → the SDK Logger's level of the same name; unknown priorities go out as 32. */
        val levelMap =
            mapOf(
                Log.VERBOSE to 1,
                Log.DEBUG to 2,
                Log.INFO to 4,
                Log.WARN to 8,
                Log.ERROR to 16,
                Log.ASSERT to 32,
            )
        // Any severity outside the six Android priorities, such as 0 or 99, falls back to 32, the
        // same level used for ASSERT. For example Log.WARN (5) maps to 8 and Log.ERROR (6) maps to 16.
        val level = levelMap[severity] ?: 32
        // Without a caller there is no file, method or line to attach, so the fallback branch
        // sends placeholder values.
        if (caller != null) {
            StartSDK.reportLog(
                level,
                caller.fileName ?: "?",
                caller.methodName ?: "?",
                caller.lineNumber,
                message,
            )
        } else {
            // Placeholders "?" and line 0 keep the SDK call shape identical to the branch above,
            // so a missing caller never drops the message.
            StartSDK.reportLog(level, "?", "?", 0, message)
        }
    }
}
