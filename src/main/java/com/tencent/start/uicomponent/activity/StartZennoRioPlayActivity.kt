/*
 * Hosts a cloud game session and turns the game SDK's status callbacks into on-screen state.
 * onCreate sets up the layout, notch handling on rotation, EventBus and the stop-game broadcast.
 * onPostCreate restores saved fields, checks the intent extras, resolves the StartUiDelegate
 * through Koin and starts play with a GameStatusListener. That listener parses each JSON status
 * message and posts Runnables to the UI thread, which change the activity's fields and views. Two
 * Timers run alongside: one stops the game after a long time in the background, the other counts
 * down remaining play time. Every exit path ends in exit(), which sets the activity result and
 * stops the SDK.
 */
package com.tencent.start.uicomponent.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.device.network.DeviceInfo
import com.tencent.start.sdk.CGGameStatusListener
import com.tencent.start.sdk.StartCGSettings
import com.tencent.start.sdk.StartGameView
import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.StartVirtualLayout
import com.tencent.start.uicomponent.StartVirtualLayoutFactory
import com.tencent.start.uicomponent.StopGameReceiver
import com.tencent.start.uicomponent.StartUiDelegate
import com.tencent.start.uicomponent.di.StartUIKoinComponent
import com.tencent.start.uicomponent.event.NotchListener
import com.tencent.start.uicomponent.util.NetworkHelper
import com.tencent.start.uicomponent.util.LogUtil
import com.tencent.start.uicomponent.util.ErrorReporter
import com.tencent.start.uicomponent.util.TouchUtils
import com.tencent.start.uicomponent.view.StartGuideView
import com.tencent.start.uicomponent.widget.StartNetStatusWidget
import com.tencent.start.uicomponent.widget.StartNotifyWidget
import com.tencent.start.uicomponent.widget.StartSideMenuWidget
import com.tencent.start.uicomponent.util.NotchCompatUtil
import com.tencent.start.uicomponent.feedback.FeedbackAPI
import com.tencent.start.uicomponent.api.game.StartAPI
import com.tencent.start.uicomponent.cache.PreferenceStore
import com.tencent.start.uicomponent.model.Info
import com.tencent.start.uicomponent.activity2.WILD_CARD_SUB_CODE
import com.tencent.start.uicomponent.activity2.errorMessages
import com.tencent.start.uicomponent.activity2.formattedString
import com.tencent.start.uicomponent.activity2.CustomAlertBuilder as AlertBuilder
import com.tencent.start.uicomponent.activity2.layoutId as alertLayoutId
import com.tencent.start.uicomponent.activity2.themeId
import com.tencent.start.uicomponent.activity2.width
import com.tencent.start.uicomponent.activity2.height

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import kotlin.math.roundToInt

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.jetbrains.anko.doAsync
import org.koin.core.parameter.parametersOf

/**
 * Besides hosting the stream, this class is the side menu's listener, so the menu's FPS,
 * resolution and item callbacks arrive here and are forwarded to gameApi or the delegate.
 */
class StartZennoRioPlayActivity : AppCompatActivity(), StartUIKoinComponent, StartSideMenuWidget.StartSideMenuListener {

    /**
     * Resolved from Koin when the activity is constructed; the nested listener's Runnables use
     * this same instance through gameActivity.
     */
    private val gameApi: StartAPI = getKoin().get()
    /**
     * A fresh settings object, read only once in onPostCreate for the show_debug_data flag.
     */
    private val settings = StartCGSettings()
    private val storage: PreferenceStore = getKoin().get()
    internal val feedback: FeedbackAPI = getKoin().get()

    /**
     * Set only in onPostCreate, after the intent extras check passes; onResume, menu item 4 and
     * the listener's Runnables read it, so that check must run first.
     */
    private lateinit var game: StartUiDelegate

    /**
     * Epoch milliseconds from onCreate, or the saved value after recreation; getActivityTime
     * measures from it.
     */
    private var activityTimeTick = 0L
    /**
     * Stays 0 until GameReadyRunnable stores the ready time; exit() reads 0 as "the game never
     * became ready".
     */
    private var gameTimeTick = 0L
    private lateinit var orientationEventListener: OrientationEventListener
    /**
     * Starts at -1 so the first orientation callback always differs from it, because display
     * rotation values are never negative.
     */
    private var lastRotation = -1
    /**
     * Together with sceneId and extra, records the virtual layout last applied;
     * changeVirtualLayout compares against these, and onSaveInstanceState keeps them across
     * recreation.
     */
    private var layoutId: Int = 0
    private var virtualLayout: StartVirtualLayout? = null
    /**
     * Non-null while a background check is scheduled; startBackgroundTimer uses the null test to
     * avoid starting a second one.
     */
    private var backgroundTimer: Timer? = null
    /**
     * Time when the background timer was created; every background check measures elapsed time
     * from here.
     */
    private var backgroundTick = 0L
    /**
     * Non-null while the per-second play time countdown runs; startGameTimeCountdownTimer resets
     * the tick on it instead of creating another.
     */
    private var gameTimeCountdownTimer: Timer? = null
    /**
     * Seconds left on the countdown; changed only inside Runnables posted to the UI thread.
     */
    private var gameTimeCountdownTick = 0

    /**
     * Holds the last code passed to exit(), which may have been relabelled there; NO_EXIT_CODE
     * until exit() runs.
     */
    internal var exitCode = NO_EXIT_CODE
    /**
     * Set with instanceId from SDK status messages through recordTraceId; both go into feedback
     * properties, the clipboard copy and the ErrorReporter tag.
     */
    internal var processId = ""
    internal var instanceId = ""
    /**
     * Cleared by GameReadyRunnable, which then hides the loading layout; kept across recreation.
     */
    private var showGameLoading = true
    /**
     * Menu item 0 sets this; changeVirtualLayout also reads it when it builds a new layout, so the
     * user's choice survives a scene change.
     */
    private var showVirtualLayout = true
    private var sceneId: Int = 0
    private var extra: String = ""

    internal var userId = ""
    private var token = ""
    internal var gameId = ""

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives the stop broadcast
     * while the activity exists.
     */
    private val receiver = StopGameReceiver()



    /**
     * The exit codes are passed to setResult and ErrorReporter. The background check runs every 30
     * s against a 300 s limit, so an exit happens at the first check where the measured time
     * reaches 300 s.
     */
    companion object{

        const val NO_EXIT_CODE = -1
        const val EXIT_QUIT = 0 // 正常退出
        const val EXIT_CODE_1 = 1
        const val EXIT_INSTANCE_MISMATCH = 2 // Activity恢复实例id不一致
        const val EXIT_STOP_GAME = 3
        const val EXIT_BACKGROUND_TIMEOUT = 4
        const val EXIT_CODE_5 = 5
        const val EXIT_NO_GAME_TIME = 6 // 游戏时长为0
        const val EXIT_GAME_TIME_SHORT = 7 // 游戏时长小于3秒
        const val EXIT_CODE_8 = 8

        //后台检测间隔
        const val BACKGROUND_CHECK_INTERVAL = 30 * 1000L
        //后台退出阈值
        const val BACKGROUND_TIMEOUT_MS = 300 * 1000

        // exit() relabels EXIT_QUIT as EXIT_GAME_TIME_SHORT when less than this many milliseconds
        // have passed since the game became ready.
        const val GAME_TIME_MIN_MS = 3 * 1000L

    }

    /**
     * A touch-down outside the visible side menu closes the menu and is consumed, so it never
     * reaches the game view; only ACTION_DOWN is handled here, and every other event takes the
     * normal path.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            val menu = findViewById<StartSideMenuWidget>(R.id.side_menu)
            if (menu.visibility == View.VISIBLE) {
                if (!TouchUtils.isPointInView(
                        findViewById<StartSideMenuWidget>(R.id.side_menu),
                        event.x.toInt(),
                        event.y.toInt()
                    )
                ) {
                    findViewById<StartSideMenuWidget>(R.id.side_menu).show(false)
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Any result for request code 0, whatever its resultCode, tells the SDK that recharge
     * finished; other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            0 -> {
                LogUtil.debug("SDKPlayActivity", "onActivityResult REQUEST_OPEN_WEB resultCode $resultCode")
                gameApi.notifyClientRechargeCompleted()
            }
        }
    }

    /**
     * Back is given to the side menu, and super is not called, so Back never finishes the activity
     * directly from here.
     */
    override fun onBackPressed() {
        findViewById<StartSideMenuWidget>(R.id.side_menu).doBack()
    }

    /**
     * Side menu callback; the new frame rate is forwarded unchanged to the SDK.
     */
    override fun onChangeFps(fps: Int) {
        gameApi.requestChangeFps(fps)
    }

    /**
     * Side menu callback; the chosen resolution is forwarded unchanged to the SDK.
     */
    override fun onChangeResolution(width: Int, height: Int) {
        gameApi.requestChangeResolution(width, height)
    }

    /**
     * Only sets up UI and listeners; the game itself is started later in onPostCreate, after any
     * saved state has been checked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.debug("SDKPlayActivity", "onCreate savedInstanceState ${savedInstanceState == null} api ${gameApi.getInstanceId()}")
        activityTimeTick = System.currentTimeMillis()
        setContentView(R.layout.activity_start_cloud_game_play)
        NotchCompatUtil.fitNotch(this)
        val notchHeight = NotchCompatUtil.getNotchHeight(this)
        // The sensor listener fires often, so it compares the display rotation and notifies notch
        // listeners only when the rotation actually changes; notchHeight is captured once here.
        orientationEventListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                val newRotation = windowManager.defaultDisplay.rotation
                if (newRotation != lastRotation) {
                    lastRotation = newRotation
                    notifyNotchChange(findViewById<FrameLayout>(R.id.layout_root), lastRotation, notchHeight)
                }
            }
        }
        orientationEventListener.enable()
        LogUtil.debug("SDKPlayActivity", "onCreate getNotchHeight $notchHeight")
        // Checks registration first because EventBus throws when the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Handles the local stop-game broadcast through StopGameReceiver; the EventBus stop event
        // below is a separate way in.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("com.tencent.start.sdk.broadcast.STOP_GAME"))

    }

    /**
     * Cancels the background timer and undoes the three registrations made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.debug("SDKPlayActivity", "onDestroy")
        clearBackgroundTimer()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        EventBus.getDefault().unregister(this)
        orientationEventListener.disable()
    }

    /**
     * Any Info event posted on EventBus stops the game with EXIT_STOP_GAME, on the main thread and
     * in posting order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEventStopGame(info: Info) {

        LogUtil.debug("SDKPlayActivity", "onEventStopGame")

        exit(EXIT_STOP_GAME)

    }

    /**
     * Gamepad button key-downs are only logged and consumed, so the framework's default handling
     * never sees them; all other keys go to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        event?.let {
            LogUtil.info("SDKPlayActivity", "onKeyDown\n" + event.formattedString())
        }
        if (KeyEvent.isGamepadButton(keyCode)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Copies "[processId, instanceId]" as plain text; nothing happens if the clipboard service is
     * unavailable.
     */
    override fun onLongPressSettings() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        clipboard?.setPrimaryClip(ClipData.newPlainText("START", "[$processId, $instanceId]"))
    }

    /**
     * Menu types: 0 toggles the virtual layout, 1 opens the soft keyboard, 2 shows the guide, 3
     * asks before quitting, 4 starts the delegate's startGame flow; items 1 to 4 close the menu
     * first.
     */
    override fun onMenuItem(menuType: Int, checked: Boolean) {
        when (menuType) {
            0 -> {
                showVirtualLayout = checked
                findViewById<FrameLayout>(R.id.virtual_layout).visibility = if (checked) View.VISIBLE else View.GONE
            }
            1 -> {
                findViewById<StartSideMenuWidget>(R.id.side_menu).show(false)
                gameApi.requestStartSoftInputView(true)
            }
            2 -> {
                findViewById<StartSideMenuWidget>(R.id.side_menu).show(false)
                // Forced guide display; when showGuide returns false, the user gets an error tip
                // instead.
                val views = findViewById<StartGuideView>(R.id.guide_view).showGuide(true, true)
                if (!views) {
                    findViewById<StartNotifyWidget>(R.id.error_tip).showNotifyText(
                        getString((R.string.start_cloud_game_show_guide_failed))
                    )
                }
            }
            3 -> {
                findViewById<StartSideMenuWidget>(R.id.side_menu).show(false)
                showQuitAlert()
            }
            4 -> {
                findViewById<StartSideMenuWidget>(R.id.side_menu).show(false)
                val options = hashMapOf(
                    "start_token" to token
                )
                // Same call as the pay-time button: a null URL with the stored token under
                // "start_token".
                game.startGame(this, userId, null, options)
            }
        }
    }

    /**
     * Suspends the stream and starts the background timer; onResume clears that timer, so only a
     * long, unbroken pause leads to an exit.
     */
    override fun onPause() {
        super.onPause()
        LogUtil.debug("SDKPlayActivity", "onPause")
        gameApi.suspendGame()
        startBackgroundTimer()
    }

    /**
     * Runs after onCreate. It restores saved fields, stops with EXIT_INSTANCE_MISMATCH if the SDK
     * instance differs from the saved one, then reads the intent and starts the game.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        savedInstanceState?.let {
            activityTimeTick = it.getLong("activityTimeTick", System.currentTimeMillis())
            gameTimeTick = it.getLong("gameTimeTick", System.currentTimeMillis())
            // getString with a non-null default returns non-null here, so the !! only narrows the
            // type.
            processId = it.getString("processId", processId)!!
            instanceId = it.getString("instanceId", instanceId)!!
            showGameLoading = it.getBoolean("showGameLoading", true)
            showVirtualLayout = it.getBoolean("showVirtualLayout", true)
            sceneId = it.getInt("sceneId", 0)
            layoutId = it.getInt("layoutId", 0)
            extra = it.getString("extra", "")!!
            LogUtil.debug(
                "SDKPlayActivity",
                "onPostCreate savedInstanceState " +
                        "ShowVirtualLayout=$showVirtualLayout " +
                        "SceneId=$sceneId " +
                        "LayoutId=$layoutId " +
                        "Extra=$extra"
            )
            // If the key is missing, the default is the current instance id, so the check below
            // passes.
            val savedInstanceId = it.getString("SDKInstanceId", gameApi.getInstanceId())
            if (savedInstanceId != gameApi.getInstanceId()) {
                LogUtil.warn("SDKPlayActivity", "onPostCreate savedInstanceState instanceId not match, expect $savedInstanceId but ${gameApi.getInstanceId()}")
                exit(EXIT_INSTANCE_MISMATCH)
                return
            }
        }
        // The three debug overlays appear only when the settings extra equals exactly "1".
        val debug = settings.getExtra("game", "show_debug_data") == "1"
        findViewById<TextView>(R.id.text_debug).visibility = if (debug) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.text_statistics).visibility = if (debug) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.text_scene).visibility = if (debug) View.VISIBLE else View.GONE

        // userId, token and gameId are all required. If any is missing, the activity exits before
        // game is assigned, with a code that also skips error reporting in exit().
        intent.let { intent ->


            val userId = intent.getStringExtra("userId")
            val token = intent.getStringExtra("token")
            val gameId = intent.getStringExtra("gameId")



            if (userId == null ||
                token == null ||
                gameId == null
            ) {
                LogUtil.error("SDKPlayActivity", "onPostCreate intent params null")
                exit(EXIT_INSTANCE_MISMATCH)
                return
            }


            // Optional; defaults to false and is passed to Koin with gameId to build the delegate.
            val gameDebug = intent.getBooleanExtra("debug", false)

            this.userId = userId
            this.token = token
            this.gameId = gameId

            // Must come before playGame, which calls setLaunchListener on this delegate.
            game = getKoin().get { parametersOf(gameId, gameDebug) }

            playGame()

            // Compared with true, so a null result is treated like "not on Wi‑Fi" and sets mode 1.
            if (NetworkHelper.isWifiConnected(this) == true){
                findViewById<StartNetStatusWidget>(R.id.net_status).setNetMode(0)
            } else{
                findViewById<StartNetStatusWidget>(R.id.net_status).setNetMode(1)
            }

            //按钮事件
            findViewById<Button>(R.id.btn_menu).setOnClickListener {
                findViewById<StartSideMenuWidget>(R.id.side_menu).show(true)
            }
            // Attaches the current ids and the activity's age in seconds as properties before
            // opening feedback for this user.
            findViewById<Button>(R.id.btn_feedback).setOnClickListener {
                // 最近遇到问题
                feedback.putProperties("gameId", gameId)
                feedback.putProperties("processId", processId)
                feedback.putProperties("instanceId", instanceId)
                feedback.putProperties("activity", "SDKPlayActivity")
                feedback.putProperties("activityTime", getActivityTime().toString())

                feedback.feedback(this, userId)
            }
            findViewById<Button>(R.id.btn_pay_time).setOnClickListener {
                val options = hashMapOf(
                    "start_token" to token
                )
                game.startGame(this, userId, null, options)
            }
            // The delegate fills the side menu first; the listener and version text are set on the
            // same widget after that.
            game.showSideMenu(this, getIntent(),findViewById<ConstraintLayout>(R.id.side_container),findViewById<StartSideMenuWidget>(R.id.side_menu) )
            findViewById<StartSideMenuWidget>(R.id.side_menu).setListener(this)
            findViewById<StartSideMenuWidget>(R.id.side_menu).setVerText("0.10.203.3838")
            game.showGuide(this,findViewById<StartGuideView>(R.id.guide_view) )
        }

    }

    /**
     * Undoes onPause: cancels the background timer, applies notch handling again for the current
     * rotation, resumes the stream, restarts the guide and binds the game view to the delegate
     * again.
     */
    override fun onResume() {
        super.onResume()
        LogUtil.debug("SDKPlayActivity", "onResume")
        clearBackgroundTimer()

        NotchCompatUtil.fitNotch(this)
        val notchHeight = NotchCompatUtil.getNotchHeight(this)
        lastRotation = windowManager.defaultDisplay.rotation
        notifyNotchChange(findViewById<FrameLayout>(R.id.layout_root), lastRotation, notchHeight)
        gameApi.resumeGame()
        findViewById<StartGuideView>(R.id.guide_view).restart()
        // Uses game, so it relies on onPostCreate having reached its assignment.
        game.bindGameView(this, findViewById<StartGameView>(R.id.game_view)!!,gameApi)
    }

    /**
     * Keys must match those read in onPostCreate; SDKInstanceId is saved so a recreated activity
     * can detect that the SDK instance changed.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("activityTimeTick", activityTimeTick)
        outState.putLong("gameTimeTick", gameTimeTick)
        outState.putString("processId", processId)
        outState.putString("instanceId", instanceId)
        outState.putBoolean("showVirtualLayout", showVirtualLayout)
        outState.putBoolean("showGameLoading", showGameLoading)
        outState.putInt("sceneId", sceneId)
        outState.putInt("layoutId", layoutId)
        outState.putString("extra", extra)
        outState.putString("SDKInstanceId", gameApi.getInstanceId())
    }

    override fun onStop() {
        super.onStop()
        LogUtil.debug("SDKPlayActivity", "onStop")
    }

    /**
     * Gaining focus triggers a notch notification for the current rotation, with the notch height
     * read again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val notchHeight = NotchCompatUtil.getNotchHeight(this)
            lastRotation = windowManager.defaultDisplay.rotation
            notifyNotchChange(findViewById<FrameLayout>(R.id.layout_root), lastRotation, notchHeight)
        }
    }

    /*递归通知所有实现刘海监听的子View*/
    fun notifyNotchChange(root: ViewGroup, screenRotation: Int, notchHeight: Int) {
        // Walks the tree depth first; a child that is a ViewGroup but not a listener is searched
        // recursively.
        val childCount = root.childCount
        // The range includes childCount, and getChildAt returns null for that index, which matches
        // neither type check below.
        for (i in 0..childCount) {
            val child = root.getChildAt(i)
            // A child that implements NotchListener is notified but not descended into, so
            // any listener nested inside it relies on that child to pass the change on.
            if (child is NotchListener) {
                child.onNotchChange(screenRotation, notchHeight)
            } else if (child is ViewGroup) {
                notifyNotchChange(child, screenRotation, notchHeight)
            }
        }
    }


    /**
     * Cancels and forgets the background timer; calling it with no timer does nothing.
     */
    private fun clearBackgroundTimer() {
        backgroundTimer?.cancel()
        backgroundTimer = null
    }

    /**
     * Hides the remaining-time banner along with stopping the countdown, so callers need not hide
     * it themselves.
     */
    internal fun clearGameTimeCountdownTimer() {
        findViewById<LinearLayout>(R.id.layout_game_time_notify).visibility = View.GONE
        gameTimeCountdownTimer?.cancel()
        gameTimeCountdownTimer = null
    }


    /**
     * Whole seconds since activityTimeTick, truncated by integer division: 125 400 ms gives 125.
     */
    internal fun getActivityTime(): Long {
        return (System.currentTimeMillis() - activityTimeTick) / 1000
    }

    /**
     * Sets the delegate's launch listener before play starts; status callbacks then arrive on a
     * GameStatusListener bound to this activity.
     */
    private fun playGame() {
        game.setLaunchListener(gameApi)
        gameApi.playGameWithView(
            findViewById(R.id.game_view),
            GameStatusListener(this)
        )
    }


    /**
     * Shows the non-forced guide at most once per game. The stored flag "guide_<gameId>_showed" is
     * set only when showGuide returns true, so a failed attempt is tried again on the next ready
     * event.
     */
    private fun showGuide() {
        runOnUiThread {
            if (!storage.getBoolean("guide_${gameId}_showed", false)
                && findViewById<StartGuideView>(R.id.guide_view).showGuide(false, false)) {
                storage.putBoolean("guide_${gameId}_showed", true)
            }
        }
    }

    /**
     * Starts one fixed-delay TimerTask, first run at 30 s and then every 30 s after it. Each run
     * measures time since backgroundTick. Once that reaches 300 s, the task stops itself and hands
     * the exit and alert to the UI thread.
     */
    private fun startBackgroundTimer() {
        if (backgroundTimer == null) {
            backgroundTick = System.currentTimeMillis()
            backgroundTimer = Timer("Timer-AFK")
            backgroundTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    val momentTick = System.currentTimeMillis() - backgroundTick
                    LogUtil.info("SDKPlayActivity", "TimerTask $momentTick")
                    //退后台超过300秒则退出
                    if (momentTick >= BACKGROUND_TIMEOUT_MS) {
                        // Cancels only this TimerTask; the Timer stays in backgroundTimer until
                        // clearBackgroundTimer runs.
                        cancel()
                        LogUtil.debug("SDKPlayActivity", "Activity background ticks ${momentTick / 1000}s exceeds threshold 300s")
                        runOnUiThread {
                            clearGameTimeCountdownTimer()
                            // finish is false so the activity stays alive to show the alert; the
                            // alert's OK button finishes it.
                            exit(EXIT_BACKGROUND_TIMEOUT, false)
                            val alert = AlertBuilder(
                                this@StartZennoRioPlayActivity,
                                alertLayoutId, themeId, width, height
                            )
                            alert.setMessage(R.string.start_cloud_game_alert_game_background_exit)
                            alert.setFirst(R.string.start_cloud_game_ok)
                            alert.onFirstButton {
                                LogUtil.debug("SDKPlayActivity", "Activity background finish")
                                finish()
                            }

                            alert.build().buildDialog()
                        }
                    }
                }
            }, BACKGROUND_CHECK_INTERVAL, BACKGROUND_CHECK_INTERVAL)
        }
    }

    /**
     * Reads three required integer fields; a missing key fails on !!, and a non-integer value
     * fails in int, so the exception reaches the caller.
     */
    private fun parseErrorCode(message: String): Triple<Int, Int, Int> {
        val json = Json.parseToJsonElement(message)
        val errorModule = json.jsonObject["errorModule"]!!.jsonPrimitive.int
        val errorCode = json.jsonObject["errorCode"]!!.jsonPrimitive.int
        val subCode = json.jsonObject["subCode"]!!.jsonPrimitive.int
        return Triple(errorModule, errorCode, subCode)
    }

    /**
     * Takes url_request.url and copies each entry of url_request.cookie as its string content; the
     * listener passes the result on as the options map for startGame.
     */
    private fun parseRequestWebsite(message: String): Pair<String, HashMap<String, String>> {
        val json = Json.parseToJsonElement(message)
        val urlRequest = json.jsonObject["url_request"]!!.jsonObject
        val url = urlRequest["url"]!!.jsonPrimitive.content
        val cookieMap = urlRequest["cookie"]!!.jsonObject
        val cookie = HashMap<String, String>()
        for (key in cookieMap.keys) {
            cookie[key] = cookieMap[key]!!.jsonPrimitive.content
        }
        return Pair(url, cookie)
    }

    /**
     * Within the same scene and with a layout present, only changeLayout is called, and only if
     * layoutId changed: scene 1 layout 2 to scene 1 layout 3 calls changeLayout(3). A new scene,
     * or no current layout, rebuilds the layout through the factory. The stored ids and extra are
     * updated either way.
     */
    private fun changeVirtualLayout(gameId: String, sceneId: Int, layoutId: Int, extra: String) {
        runOnUiThread {
            findViewById<TextView>(R.id.text_scene).text = "SceneId $sceneId LayoutId $layoutId Extra $extra"
            if (sceneId == this.sceneId && virtualLayout != null) {
                if (layoutId != this.layoutId) {
                    virtualLayout?.changeLayout(layoutId)
                }
            } else {
                val layout = StartVirtualLayoutFactory.createLayout(this, gameId, sceneId, layoutId)
                if (layout != null) {
                    // -1 for both dimensions is MATCH_PARENT, so the layout fills its container.
                    layout.layoutParams = RelativeLayout.LayoutParams(-1, -1)
                    val container = findViewById<FrameLayout>(R.id.virtual_layout)
                    if (container.childCount > 0) {
                        container.removeAllViews()
                    }
                    container.addView(layout)
                    container.visibility = if (showVirtualLayout) View.VISIBLE else View.GONE
                } else {
                    // With no layout from the factory, virtualLayout becomes null below, so the
                    // next call rebuilds again even for the same scene.
                    findViewById<FrameLayout>(R.id.virtual_layout).visibility = View.GONE
                }
                // The old layout is hidden before it is replaced, then the SDK view is restored
                // and notch listeners inside the new layout's container are notified.
                virtualLayout?.hideLayout()
                virtualLayout = layout
                virtualLayout?.showLayout()
                gameApi.restoreView()
                val notchHeight = NotchCompatUtil.getNotchHeight(this)
                lastRotation = windowManager.defaultDisplay.rotation
                notifyNotchChange(findViewById<FrameLayout>(R.id.virtual_layout), lastRotation, notchHeight)
            }
            this.sceneId = sceneId
            this.layoutId = layoutId
            this.extra = extra
            virtualLayout?.updateExtra(extra)
        }
    }

    /**
     * Starts a 1-second fixed-rate countdown from remainSeconds, or only resets the tick if one is
     * already running. Starting at 125, the first tick shows 124 s as minutes 2 and seconds 4. At
     * 0 or below, the countdown stops itself.
     */
    private fun startGameTimeCountdownTimer(remainSeconds: Int) {
        if (gameTimeCountdownTimer == null) {
            gameTimeCountdownTick = remainSeconds
            gameTimeCountdownTimer = Timer("Timer-GameTimeCountdown")
            gameTimeCountdownTimer!!.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    // The decrement happens on the UI thread, so the tick never changes on the
                    // Timer thread.
                    runOnUiThread {
                        gameTimeCountdownTick -= 1
                        if (gameTimeCountdownTick <= 0) {
                            clearGameTimeCountdownTimer()
                            findViewById<LinearLayout>(R.id.layout_game_time_notify).visibility = View.GONE
                        } else {
                            val minutes = gameTimeCountdownTick / 60
                            val seconds = gameTimeCountdownTick % 60
                            findViewById<TextView>(R.id.text_game_time).text = getString(R.string.start_cloud_game_time_remain_notify, minutes, seconds)
                            if (findViewById<LinearLayout>(R.id.layout_game_time_notify).visibility != View.VISIBLE) {
                                findViewById<LinearLayout>(R.id.layout_game_time_notify).visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }, 1000, 1000)
        } else {
            gameTimeCountdownTick = remainSeconds
        }
    }

    /**
     * Reads the required integer field "seconds".
     */
    private fun parseRemainSeconds(message: String): Int {
        val json = Json.parseToJsonElement(message)
        return json.jsonObject["seconds"]!!.jsonPrimitive.int
    }

    /**
     * Returns fps, latency and bitrate. Bitrate is the raw value in millions, rounded to one
     * decimal: 2 345 678 × 10 ÷ 1e6 = 23.45678, which rounds to 23, then ÷ 10 gives 2.3.
     */
    private fun parseStatistics(message: String): Triple<Int, Int, Double> {
        val json = Json.parseToJsonElement(message)
        val fps = json.jsonObject["fps"]!!.jsonPrimitive.int
        val latency = json.jsonObject["latency"]!!.jsonPrimitive.int
        val bitrate = (json.jsonObject["bitrate"]!!.jsonPrimitive.int * 10 / 1000.0 / 1000.0).roundToInt() / 10.0
        return Triple(fps, latency, bitrate)
    }

    /**
     * Runs on every status message, so any failure, such as a missing key, is caught and logged,
     * and null means "no ids in this message".
     */
    private fun parseTraceId(message: String): Pair<String, String>? {
        try {
            val json = Json.parseToJsonElement(message)
            val processId = json.jsonObject["processId"]!!.jsonPrimitive.content
            val instanceId = json.jsonObject["instanceId"]!!.jsonPrimitive.content
            return Pair(processId, instanceId)
        } catch (e: Throwable) {
            LogUtil.warnWithThrowable("SDKPlayActivity", "Error when parseTraceId from message: $message", e)
        }
        return null
    }

    /**
     * Reads scene_id and layout_id as integers and extra_data as its string content.
     */
    private fun parseSceneChanged(message: String): Triple<Int, Int, String> {
        val json = Json.parseToJsonElement(message)
        val sceneId = json.jsonObject["scene_id"]!!.jsonPrimitive.int
        val layoutId = json.jsonObject["layout_id"]!!.jsonPrimitive.int
        val extra = json.jsonObject["extra_data"]!!.jsonPrimitive.content
        return Triple(sceneId, layoutId, extra)
    }

    /**
     * Fills the debug statistics string resource with nine values in a fixed order; bitrate uses
     * the same one-decimal formula as parseStatistics.
     */
    private fun parseDebugStatistics(message: String): String {
        val json = Json.parseToJsonElement(message)
        val capture = json.jsonObject["capture"]!!.jsonPrimitive.int
        val encode = json.jsonObject["encode"]!!.jsonPrimitive.int
        val cacheS = json.jsonObject["server_cache"]!!.jsonPrimitive.int
        val cacheCO = json.jsonObject["client_cache0"]!!.jsonPrimitive.int
        val cacheC1 = json.jsonObject["client_cache1"]!!.jsonPrimitive.int
        val decode = json.jsonObject["decode"]!!.jsonPrimitive.int
        val render = json.jsonObject["render"]!!.jsonPrimitive.int
        val fps = json.jsonObject["fps"]!!.jsonPrimitive.int
        val bitrate = (json.jsonObject["bitrate"]!!.jsonPrimitive.int * 10 / 1000.0 / 1000.0).roundToInt() / 10.0
        return getString(
            R.string.start_cloud_game_debug_statistics,
            capture,
            encode,
            cacheS,
            cacheCO,
            cacheC1,
            decode,
            render,
            fps,
            bitrate)
    }

    /**
     * Lists every key of the optional "debug" object as "key: value", one per line, with each
     * value printed as JSON text; without a "debug" key, the result is an empty string.
     */
    private fun parseDebugInformation(message: String): String {
        val result = StringBuilder()
        val json = Json.parseToJsonElement(message)
        val debug = json.jsonObject["debug"]
        debug?.let {
            val map = it.jsonObject
            for (key in map.keys) {
                result.append("$key: ${it.jsonObject[key]}\n")
            }
        }
        return result.toString()
    }

    /**
     * Only the first button has a handler, and it exits with EXIT_QUIT; the second button just
     * closes the dialog.
     */
    private fun showQuitAlert() {
        val alert = AlertBuilder(
            this,
            alertLayoutId, themeId, width, height
        )
        alert.setMessage(R.string.start_cloud_game_alert_quit_game)
        alert.setFirst(R.string.start_cloud_game_ok)
        alert.setSecond(R.string.start_cloud_game_cancel)
        alert.onFirstButton {
            LogUtil.debug("SDKPlayActivity", "alertQuit finish")
            exit(EXIT_QUIT)
        }
        alert.build().buildDialog()

    }

    /*更新进程id与进程实例id*/
    private fun recordTraceId(processId: String, instanceId: String) {
        // Posted to the UI thread so these fields are written on the same thread that reads them
        // for feedback and the clipboard.
        runOnUiThread {
            this.processId = processId
            this.instanceId = instanceId
        }
    }

    private fun recordErrorCode(module: Int, errorCode: Int, subCode: Int) {
        runOnUiThread {
            // Stored as "module-code-sub", for example 3, 20001, 5 becomes "3-20001-5".
            feedback.putProperties("errorCode", "$module-$errorCode-$subCode")
        }
    }

    /**
     * A normal quit is relabelled: never ready gives EXIT_NO_GAME_TIME, and ready for under 3000
     * ms, for example a quit 2000 ms after ready, gives EXIT_GAME_TIME_SHORT. Every code except
     * EXIT_INSTANCE_MISMATCH is reported and clears last_trace_id. The SDK is stopped and
     * uninitialised before setResult, and finishing is optional.
     */
    internal fun exit(exitCode: Int, finish: Boolean = true) {
        this.exitCode = exitCode

        if (this.exitCode == EXIT_QUIT) {
            if (gameTimeTick == 0L) {
                this.exitCode = EXIT_NO_GAME_TIME
            } else if (System.currentTimeMillis() - gameTimeTick < GAME_TIME_MIN_MS) {
                this.exitCode = EXIT_GAME_TIME_SHORT
            }
        }
        if (this.exitCode != EXIT_INSTANCE_MISMATCH) {
            ErrorReporter.report(28000, this.exitCode, "[$processId:$instanceId]")
            storage.remove("last_trace_id")
        }
        LogUtil.debug("SDKPlayActivity", "exit with ${this.exitCode}")
        gameApi.stopGame()
        gameApi.unInit()
        setResult(this.exitCode)
        if (finish) {
            this.finish()
        }
    }

    /** 游戏状态监听实现 */
    class GameStatusListener(
            val gameActivity: StartZennoRioPlayActivity
    ) : CGGameStatusListener {

        /**
         * 监听游戏状态回调
         */
        override fun onGameStatus(statusId: Int, message: String) {
            // 记录 TraceId
            gameActivity.parseTraceId(message)?.let { (cgTraceId, toolsStartTraceId) ->
                gameActivity.recordTraceId(cgTraceId, toolsStartTraceId)
            }
            // 记录日志
            if (listOf(
                            35,
                            1001
                    ).contains(statusId)
            ) {
                // Status 35 and 1001 are logged at info level and all others at debug, so these
                // stand out in logs.
                LogUtil.info("SDKPlayActivity", "show GameStatusId $statusId message: $message")
            } else {
                LogUtil.debug("SDKPlayActivity", "show GameStatusId $statusId message: $message")
            }

            // 状态分发
            when (statusId) {
                // The error text is chosen in this order: an exact (code, subCode) entry, then a
                // wildcard entry for the code, then a generic launch message below 30000 or a game
                // message otherwise. With code 25000 and no entry, the launch message is used.
                33, 34 -> {
                    LogUtil.error("SDKPlayActivity", "GameStatusIdGameError: $message")
                    // 解析错误码
                    val (cgErrorCode, trackerErrorCode, trackerDetail) = gameActivity.parseErrorCode(message)
                    // 记录错误码
                    gameActivity.recordErrorCode(cgErrorCode, trackerErrorCode, trackerDetail)
                    // 错误信息获取
                    val resId = errorMessages[Pair(trackerErrorCode, trackerDetail)]
                            ?: errorMessages[Pair(trackerErrorCode, WILD_CARD_SUB_CODE)]
                            ?: if (trackerErrorCode < 30000) R.string.start_cloud_game_error_launch else R.string.start_cloud_game_error_game
                    // A message containing "%d-%d-%d" is formatted with the three codes and goes
                    // to the feedback Runnable; any other message goes to a plain dialog.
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
                // The third value is the extra_data string from parseSceneChanged, passed through
                // as the layout's extra.
                202 -> {
                    LogUtil.debug("SDKPlayActivity", "GameStatusIdSceneChanged: $message")
                    val (scene, layoutId, pageIndex) = gameActivity.parseSceneChanged(message)
                    gameActivity.changeVirtualLayout(gameActivity.gameId, scene, layoutId, pageIndex)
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
                // parseStatistics returns fps, latency and bitrate in that order, so netDelay here
                // is the latency; the same message is parsed three times for the widget, the
                // statistics text and the debug text.
                35 -> {
                    // 解析网络状态
                    val (netLevel, netDelay, packetRate) = gameActivity.parseStatistics(message)
                    val debugName = gameActivity.parseDebugStatistics(message)
                    val debugNetInfo = gameActivity.parseDebugInformation(message)
                    // 更新网络状态显示
                    gameActivity.runOnUiThread(NetStatusRunnable2(this, netDelay, debugName, debugNetInfo))
                }
                // The cookie map from the message becomes the options map for startGame in
                // WebsiteRequestRunnable.
                207 -> {
                    // 请求网页
                    LogUtil.debug("SDKPlayActivity", "GameStatusIdRequestWebsite: $message")
                    val (url, headers) = gameActivity.parseRequestWebsite(message)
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
                // The message is parsed later on the UI thread, inside the Runnable.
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
         * Runs once the SDK reports the game ready. It starts the clock that exit() checks, binds
         * the view, and reports the virtual pad plus each connected controller as present. It then
         * hides the loading layout, applies the stored scene and layout (built fresh when none
         * exists yet) and tries the one-time guide.
         */
        class GameReadyRunnable(private val listener: GameStatusListener) : Runnable {
            override fun run() {
                val activity = listener.gameActivity
                activity.gameTimeTick = System.currentTimeMillis()
                // 结束加载
                activity.showGameLoading = false
                val game = activity.game
                game.bindGameView(activity, activity.findViewById<StartGameView>(R.id.game_view), activity.gameApi)
                activity.gameApi.sendStartGamepadInOut("START_VIRTUAL_GAME_PAD", "START_VIRTUAL_GAME_PAD", true)
                // 把设备都发出去
                val deviceIds = DeviceInfo.getGameControllerIds()
                if (deviceIds.isNotEmpty()) {
                    for (deviceId in deviceIds) {
                        val device = InputDevice.getDevice(deviceId)
                        // getDevice can return null for an id that is no longer connected, and
                        // those ids are skipped.
                        device?.also {
                            activity.gameApi.sendStartGamepadInOut(it.descriptor, it.name, true)
                        }
                    }
                }
                // 通知结束加载
                activity.findViewById<FrameLayout>(R.id.layout_game_launching).visibility = if (activity.showGameLoading) View.VISIBLE else View.GONE
                // 修正布局
                activity.changeVirtualLayout(
                    activity.gameId,
                    activity.sceneId,
                    activity.layoutId,
                    activity.extra
                )
                // 启动虚拟手柄引导
                activity.showGuide()
            }
        }

        /**
         * Updates the delay widget first, then reads its netLevel; a level of 2 shows the
         * bad-network tip. The debug texts are updated even when their views are hidden.
         */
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
                if (activity.findViewById<StartNetStatusWidget>(R.id.net_status).netLevel == 2) {
                    // 网络状态较差
                    activity.findViewById<StartNotifyWidget>(R.id.notify_tip).showNotifyText(activity.getString(R.string.start_cloud_game_net_status_bad))
                }
                // 更新调试信息布局
                activity.findViewById<TextView>(R.id.text_statistics).text = statistics
                activity.findViewById<TextView>(R.id.text_debug).text = debugInfo
            }
        }

        /**
         * Uses the delegate's startGame with the requested URL, passing the parsed cookie map as
         * its options.
         */
        class WebsiteRequestRunnable(
            private val listener: GameStatusListener,
            private val url: String,
            private val headers: HashMap<String, String>
        ) : Runnable {
            override fun run() {
                val activity = listener.gameActivity
                val game = activity.game
                game.startGame(activity, activity.userId, url, headers)
            }
        }

        /** 游戏时间查询结果的日志回调 */
        object GameTimeQueryLogger : (Boolean, Int, Int) -> Unit {
            /**
             * Only logs the result of the game state query; it does not change any activity state.
             */
            override fun invoke(result: Boolean, errorCode: Int, remainSeconds: Int) {
                LogUtil.debug(
                    "SDKPlayActivity",
                    "GameTimeQuery when GameStatusIdStopCountDown return $result $errorCode $remainSeconds"
                )
            }
        }

        /**
         * Starts or resets the remaining-time countdown, then runs checkGameState off the UI
         * thread through doAsync with the stored token, logging its result through
         * GameTimeQueryLogger.
         */
        class GameRemainSecondsRunnable(
            private val listener: GameStatusListener,
            private val message: String
        ) : Runnable {
            override fun run() {
                val activity = listener.gameActivity
                val remainSeconds = activity.parseRemainSeconds(message)
                activity.startGameTimeCountdownTimer(remainSeconds)
                // 游戏时间
                activity.doAsync {
                    activity.game.checkGameState(listener.gameActivity, activity.token, GameTimeQueryLogger)
                }
            }
        }
    }
}
