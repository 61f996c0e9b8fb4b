/*
 * Runs the launch of a cloud game session as an ordered chain of checks, then hands over to the
 * play screen. stepActions lists the steps in order. nextStep advances stepIndex and runs the next
 * step. When a step passes, its callback calls nextStep again; otherwise it shows a blocking
 * screen through setUiVisible and waits for a button. onClick maps button tags to continuing,
 * retrying, relaunching or leaving, and leaving by button, back or broadcast goes through exit,
 * which reports, shuts the SDK down and sets the result. From checkRecoverable on, a Timer moves
 * the progress bar and stops the game when the launch runs too long, and stepIndex, timeTick and
 * the trace ids survive recreation through the saved instance state.
 */
package com.tencent.start.uicomponent.activity

import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tencent.start.sdk.CGAreaSupportedListener
import com.tencent.start.sdk.CGAuthorizedResultListener
import com.tencent.start.sdk.CGBlackListListener
import com.tencent.start.sdk.CGGameRecoverStatusListener
import com.tencent.start.sdk.CGGameStatusListener
import com.tencent.start.sdk.CGInitResultListener
import com.tencent.start.sdk.CGServiceStatusListener
import com.tencent.start.sdk.IStartCGSettings
import com.tencent.start.sdk.StartCGSettings
import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.StartUiDelegate
import com.tencent.start.uicomponent.StopGameReceiver
import com.tencent.start.uicomponent.activity2.WILD_CARD_SUB_CODE
import com.tencent.start.uicomponent.activity2.errorMessages
import com.tencent.start.uicomponent.activity2.isForeground
import com.tencent.start.uicomponent.activity2.isLoginExpired
import com.tencent.start.uicomponent.activity2.isLoginUnauthorized
import com.tencent.start.uicomponent.feedback.FeedbackAPI
import com.tencent.start.uicomponent.api.game.StartAPI
import com.tencent.start.uicomponent.cache.PreferenceStore
import com.tencent.start.uicomponent.di.StartUIKoinComponent
import com.tencent.start.uicomponent.model.Info
import com.tencent.start.uicomponent.util.ErrorReporter
import com.tencent.start.uicomponent.util.LogUtil
import com.tencent.start.uicomponent.util.NetworkHelper
import com.tencent.start.uicomponent.util.NotchCompatUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.uiThread
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf

/**
 * Implements View.OnClickListener so that setupButtonListener can hand every Button under the
 * container to onClick, where the view's tag, not its id, decides the action.
 */
class StartZennoRioLaunchActivity : AppCompatActivity(), StartUIKoinComponent,
    View.OnClickListener {

    /**
     * Index of the next step in stepActions, not the one running. nextStep runs step n and leaves
     * n + 1 here, so after auth (index 2) starts this holds 3. It reaches stepActions.size (10)
     * once start has run, and from then on nextStep does nothing.
     */
    private var stepIndex = 0

    /**
     * Filled once in onCreate with one layout per UIType; setUiVisible walks it to show exactly
     * one of them and hide the others.
     */
    private val layouts = mutableMapOf<UIType, ViewGroup>()
    /**
     * These three are resolved from Koin when the activity object is constructed, which happens
     * before onCreate runs.
     */
    private val api: StartAPI = getKoin().get()
    private val feedback: FeedbackAPI = getKoin().get()
    private val storage: PreferenceStore = getKoin().get()
    /**
     * Chooses the text getLoadingText returns. LOADING_RECOVER has no text, which makes
     * setGameLoading show the reconnecting or reconnected layout instead. checkRecoverable,
     * setGameQueue and schedule change it.
     */
    private var loadingType = LoadingType.LOADING_START
    /**
     * gameId comes from the intent extra in onPostCreate. userId and token are filled by auth and
     * stay blank until it succeeds, so every later step and the play intent depend on auth having
     * run.
     */
    private var gameId = ""
    private var userId = ""
    private var token = ""
    /**
     * processId and instanceId come from the trace id JSON in game status messages through
     * recordTraceId. They are written into exit reports as "[processId:instanceId]", and both are
     * restored from saved state.
     */
    private var processId = ""
    private var instanceId = ""

    /**
     * Wall-clock start of the launch in milliseconds. activityTime measures from it, and
     * onPostCreate restores it so recreation does not reset the count.
     */
    private var timeTick = 0L

    /**
     * Read through getExtra("game", key) for optional overrides: ignore_maintain,
     * launch_progress_step, launch_progress_stop, launch_timeout and delay_threshold. An empty
     * value makes each caller fall back to its default.
     */
    private val settings: IStartCGSettings = StartCGSettings()

    /**
     * The launch chain in run order; each name is logged and put into the feedback property
     * launchStep. A step that finishes inside a callback calls nextStep on the UI thread, and a
     * step that needs the user stops the chain until onClick moves on. Reordering these entries
     * also changes what retryStep reruns, because it works by index.
     */
    private val stepActions = arrayOf(
        "initSDK" to { initSDK() },
        "checkMaintain" to { checkMaintain() },
        "auth" to { auth() },
        "checkGameTime" to { checkGameTime() },
        "checkRecoverable" to { checkRecoverable() },
        "checkArea" to { checkArea() },
        "checkHardware" to { checkHardware() },
        "checkNetType" to { checkNetType() },
        "downloadResource" to { downloadResource() },
        "start" to { start() }
    )

    /**
     * The repeating timer behind the progress bar, or null when none runs. stopProgressTimer
     * clears it, and each tick compares against it so that ticks queued after a stop do nothing.
     */
    private var progressTimer: Timer? = null
    /**
     * Set while an alert screen waits on the user, so ticks leave both the bar and the wait count
     * alone. It is only written on the UI thread.
     */
    private var progressPaused = false
    /**
     * Set by startPlay when play was ready while this activity was not in the foreground; onResume
     * then starts the play activity.
     */
    private var startPlayWhenResume = false

    /**
     * Registered in onCreate for the local STOP_GAME broadcast and unregistered in onDestroy.
     */
    private val receiver = StopGameReceiver()

    /**
     * Becomes true in checkGameTime when paid time is left, and makes checkArea skip the area
     * query.
     */
    private var paidUser = false

    /**
     * The last (module, code, subCode) passed to recordErrorCode, or (0, 0, 0) until an error
     * arrives. The error buttons use it to pick the exit code.
     */
    private var errorCode = Triple(0, 0, 0)

    private var exitCode = ACTIVITY_EXIT_CODE_UNKNOWN

    /**
     * Built in onPostCreate from gameId once the intent has been checked. auth, checkGameTime,
     * downloadResource, start and the "pay" button all call into it.
     */
    private lateinit var game: StartUiDelegate

    /**
     * Request code 0 restarts the whole chain from initSDK; any other request belongs to the
     * delegate and is passed on unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            0 -> {
                LogUtil.debug(
                    TAG, "onActivityResult REQUEST_OPEN_WEB resultCode $resultCode"
                )
                firstStep()
            }
            else -> game.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back leaves through exit with the normal code, so the SDK is shut down and the result is set
     * instead of the activity just finishing.
     */
    override fun onBackPressed() {
        exit(ACTIVITY_EXIT_CODE_NORMAL)
    }

    /**
     * Dispatches on the view's tag, and a tap on a view whose tag matches no branch does nothing.
     * Each continue/cancel pair reports the choice under one report code, 0 for continue and 1 for
     * cancel, before moving on or leaving.
     */
    override fun onClick(v: View?) {
        LogUtil.debug(TAG, "onClick ${v?.tag}")

        when (val tag = v?.tag) {
            "ok", "cancel", "close" -> exit(ACTIVITY_EXIT_CODE_NORMAL)
            "pay" -> {
                // The start token from auth goes to the delegate's startGame together with userId;
                // the chain is not advanced here.
                val args = HashMap<String, String>()
                args["start_token"] = token
                game.startGame(
                    this@StartZennoRioLaunchActivity,
                    userId,
                    null,
                    args
                )
            }
            "retry" -> retryStep()
            "continue_0" -> {
                ErrorReporter.report(27005, 0)
                // nextStep picks up with the step after the one that was running, since that step
                // advanced stepIndex when it started.
                nextStep()
            }
            "cancel_0" -> {
                ErrorReporter.report(27005, 1)
                exit(ACTIVITY_EXIT_CODE_NORMAL)
            }
            "continue_1" -> {
                ErrorReporter.report(27001, 0)
                nextStep()
            }
            "cancel_1" -> {
                ErrorReporter.report(27001, 1)
                exit(ACTIVITY_EXIT_CODE_NORMAL)
            }
            "continue_2" -> {
                ErrorReporter.report(27004, 0)
                // Goes straight to schedule rather than nextStep. start, the only other caller of
                // schedule, is the last step, so once it has run nextStep would do nothing.
                schedule()
            }
            "cancel_2" -> {
                ErrorReporter.report(27004, 1)
                exit(ACTIVITY_EXIT_CODE_NORMAL)
            }
            "check_no_tip_0" -> {
                // This tag is only expected on a CheckBox, which setupButtonListener wires because
                // it is a Button subclass. Its checked state is stored under ignore_hardware,
                // which checkHardware reads to skip the hardware alert.
                val delayAlertCheckBox = v as CheckBox
                storage.putBoolean("ignore_hardware", delayAlertCheckBox.isChecked)
            }
            "check_no_tip_1" -> {
                // Stored under ignore_delay, which start reads on status 13 to skip the delay
                // alert and go on to schedule.
                val delayAlertCheckBox = v as CheckBox
                storage.putBoolean("ignore_delay", delayAlertCheckBox.isChecked)
            }
            "relaunch" -> firstStep()
            "error_feedback" -> {
                // These properties give the feedback report the game, the trace ids, this
                // activity's tag and the seconds since the launch began; feedback is opened before
                // the exit below.
                feedback.putProperties("gameId", gameId)
                feedback.putProperties("processId", processId)
                feedback.putProperties("instanceId", instanceId)
                feedback.putProperties("activity", TAG)
                feedback.putProperties("activityTime", activityTime.toString())
                feedback.feedback(this, userId)

                // Chooses the exit code from the last recorded error: 100 for an unauthorized
                // login, 101 for an expired one and 1 otherwise. The checks run in that order, so
                // a code matching both gives 100.
                val codes = Triple(errorCode.first, errorCode.second, errorCode.third)
                if (isLoginUnauthorized(codes.first, codes.second, codes.third)) {
                    exit(ACTIVITY_EXIT_CODE_LOGIN_UNAUTHORIZED)
                } else if (isLoginExpired(codes.first, codes.second, codes.third)) {
                    exit(ACTIVITY_EXIT_CODE_LOGIN_EXPIRED)
                } else {
                    exit(ACTIVITY_EXIT_CODE_ERROR)
                }
            }
            "error_ok", "error_close" -> {
                // Same exit-code choice as for error_feedback, without opening feedback.
                val codes = Triple(errorCode.first, errorCode.second, errorCode.third)
                if (isLoginUnauthorized(codes.first, codes.second, codes.third)) {
                    exit(ACTIVITY_EXIT_CODE_LOGIN_UNAUTHORIZED)
                } else if (isLoginExpired(codes.first, codes.second, codes.third)) {
                    exit(ACTIVITY_EXIT_CODE_LOGIN_EXPIRED)
                } else {
                    exit(ACTIVITY_EXIT_CODE_ERROR)
                }
            }
        }
    }

    /**
     * Only wires up views and listeners here; the launch chain itself starts in onPostCreate,
     * after any saved state is restored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogUtil.debug(TAG, "onCreate savedInstanceState ${savedInstanceState == null} api ${api.getInstanceId()}")
        // Overwritten in onPostCreate when the saved state holds an earlier value.
        timeTick = System.currentTimeMillis()

        setContentView(R.layout.activity_start_cloud_game_launch)
        NotchCompatUtil.fitNotch(this)

        // find layouts
        layouts[UIType.NETWORK_UNAVAILABLE] = findViewById<LinearLayout>(R.id.layout_network_unavailable)
        // Each UIType needs an entry here, because setUiVisible only touches layouts in this map;
        // a type left out could never be shown or hidden.
        layouts[UIType.GAME_LOADING] = findViewById<LinearLayout>(R.id.layout_game_loading)
        layouts[UIType.GAME_TIME_RUNS_OUT] = findViewById<LinearLayout>(R.id.layout_time_runs_out)
        layouts[UIType.AREA_CHECK] = findViewById<LinearLayout>(R.id.layout_area_check)
        layouts[UIType.GLOBAL_MAINTAIN] = findViewById<LinearLayout>(R.id.layout_global_maintain)
        layouts[UIType.GAME_MAINTAIN] = findViewById<LinearLayout>(R.id.layout_game_maintain)
        layouts[UIType.HARDWARE_ALERT] = findViewById<LinearLayout>(R.id.layout_hardware_alert)
        layouts[UIType.DECODER_ALERT] = findViewById<LinearLayout>(R.id.layout_decoder_alert)
        layouts[UIType.NETWORK_ALERT] = findViewById<LinearLayout>(R.id.layout_network_alert)
        layouts[UIType.DELAY_ALERT] = findViewById<LinearLayout>(R.id.layout_delay_alert)
        layouts[UIType.GAME_RECONNECTING] = findViewById<LinearLayout>(R.id.layout_game_reconnecting)
        layouts[UIType.GAME_RECONNECTED] = findViewById<LinearLayout>(R.id.layout_game_reconnected)
        layouts[UIType.GAME_QUEUE] = findViewById<LinearLayout>(R.id.layout_game_queue)
        layouts[UIType.GAME_TIMEOUT] = findViewById<LinearLayout>(R.id.layout_game_timeout)
        layouts[UIType.GAME_ERROR] = findViewById<LinearLayout>(R.id.layout_game_error)

        // setup button listener
        val container = findViewById<ConstraintLayout>(R.id.container)
        // Walks the whole view tree under the container, so buttons in every layout, visible or
        // not, reach onClick.
        setupButtonListener(container)

        // start EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus refuses to register the same subscriber twice, hence the isRegistered
            // check.
            EventBus.getDefault().register(this)
        }

        // register broadcast receiver
        val intentFilter = IntentFilter("com.tencent.start.sdk.broadcast.STOP_GAME")
        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter)
    }

    /**
     * Undoes the registrations made in onCreate. It also stops the progress timer, whose thread
     * would otherwise keep ticking after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()

        LogUtil.debug(TAG, "onDestroy")

        // unregister broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)

        // stop EventBus
        EventBus.getDefault().unregister(this)

        stopProgressTimer()
    }

    /**
     * Any Info event posted on the default EventBus ends the launch with the broadcast exit code,
     * and the event's content is not read. MAIN_ORDERED queues delivery to the main thread, so the
     * poster never runs exit itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEventStopGame(event: Info) {
        LogUtil.debug(TAG, "onEventStopGame")
        exit(ACTIVITY_EXIT_CODE_BROADCAST)
    }

    override fun onPause() {
        super.onPause()

        LogUtil.debug(TAG, "onPause")
    }

    /**
     * Restores saved fields, checks the SDK instance, reads the intent and creates the delegate,
     * then starts or resumes the chain. It runs after onCreate, so the layouts and listeners are
     * already in place.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        savedInstanceState?.apply {
            // Each default is the current value, so a bundle missing a key leaves that field as it
            // is; timeTick is the exception and falls back to now.
            timeTick = getLong("timeTick", System.currentTimeMillis())
            processId = getString("processId", processId)
            instanceId = getString("instanceId", instanceId)
            stepIndex = getInt("stepIndex", stepIndex)

            // This local shadows the instanceId field restored just above and holds the SDK
            // instance id saved by onSaveInstanceState. A mismatch with the live SDK ends the
            // activity with the kill code, which exit does not report.
            val instanceId = getString("SDKInstanceId", api.getInstanceId())
            if (instanceId != api.getInstanceId()) {
                LogUtil.warn(
                    TAG,
                    "onPostCreate savedInstanceState instanceId not match, expect $instanceId but ${api.getInstanceId()}"
                )

                exit(ACTIVITY_EXIT_CODE_KILL)
                return
            }
        }

        val gameId = intent.getStringExtra("gameId")
        // Without a gameId nothing can be launched: the error screen is posted and exit ends the
        // activity right away.
        if (gameId == null) {
            // gameId invalid
            setGameError(getString(R.string.start_cloud_game_launch_param_invalid))
            exit(ACTIVITY_EXIT_CODE_ERROR)
            return
        }

        // The debug extra is passed to createDelegate as its enableHevc argument, and initSDK and
        // the play intent read it again.
        val debugEnv = intent.getBooleanExtra("debug", false)

        this.gameId = gameId

        game = createDelegate(gameId, debugEnv)

        LogUtil.debug(TAG, "_stepIndex=$stepIndex")

        // A restored activity with a non-zero step index reruns the step in progress, since that
        // step reports to the previous instance; only a fresh start, or one saved before any step
        // ran, calls firstStep.
        if (stepIndex == 0) {
            firstStep()
        } else {
            retryStep()
        }
    }

    /**
     * Besides refitting the notch layout, this finishes a launch that startPlay deferred.
     */
    override fun onResume() {
        super.onResume()

        LogUtil.debug(TAG, "onResume")
        NotchCompatUtil.fitNotch(this)
        // Set by startPlay when play was ready while this activity was in the background; the
        // suspended game is resumed and play starts here instead, with the same extras as
        // startPlay.
        if (startPlayWhenResume) {
            // Undoes the suspendGame call startPlay made before deferring.
            api.resumeGame()
            val intent: Intent = intentFor<StartZennoRioPlayActivity>(
                "userId" to userId, "token" to token, "gameId" to gameId,
                "debug" to this.intent.getBooleanExtra("debug", false)
            ).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            LogUtil.debug(TAG, "startActivity with intent $intent")
            // With FLAG_ACTIVITY_FORWARD_RESULT on the intent, the play activity's result goes to
            // whoever started this activity, which finishes right after.
            startActivity(intent)
            finish()
        }
    }

    /**
     * Saves what onPostCreate needs to resume: the launch start time, the trace ids, the step
     * index and the SDK instance id used to detect a different SDK instance.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putLong("timeTick", timeTick)
        outState.putString("processId", processId)
        outState.putString("instanceId", instanceId)
        outState.putString("SDKInstanceId", api.getInstanceId())
        outState.putInt("stepIndex", stepIndex)
    }

    override fun onStop() {
        super.onStop()

        LogUtil.debug(TAG, "onStop")
    }

    /**
     * Resets the index so the full chain reruns from initSDK, as after a result for request code
     * 0.
     */
    private fun firstStep() {
        stepIndex = 0
        nextStep()
    }

    /**
     * Advances stepIndex before running the action, because actions call nextStep themselves,
     * sometimes synchronously. With stepIndex 7, checkNetType runs and stepIndex becomes 8, and on
     * WiFi its nextStep runs downloadResource at once. An index outside the list, as after start,
     * makes this call do nothing.
     */
    private fun nextStep() {
        val count = stepActions.size
        if (stepIndex in 0 until count) {
            val save = stepIndex
            ++stepIndex
            val (name, action) = stepActions[save]
            LogUtil.debug(TAG, "Invoke Step $save [$name] this:[$this]")
            feedback.putProperties("launchStep", name)
            action()
        }
    }

    /**
     * Reruns the step that last started without moving stepIndex, so the step's own nextStep
     * continues as usual. With stepIndex 4, checkGameTime (step 3) runs again, and on success
     * nextStep runs checkRecoverable. An index of 0 runs initSDK.
     */
    private fun retryStep() {
        val save = if (stepIndex > 0) stepIndex - 1 else 0
        val (_, action) = stepActions[save]
        action()
    }

    private fun startProgressTimer(
        step: Int, stop: Int, timeout: Long
    ) {
        if (progressTimer == null) {
            LogUtil.debug(TAG, "startProgressTimer($step, $stop, $timeout)")
            var position = 0
            var timePast = 0

            val timerTask = object : TimerTask() {
                override fun run() {
                    if (this@StartZennoRioLaunchActivity.isFinishing) {
                        // launch activity finishing, abort progress timer
                        this.cancel()
                    }

                    if (!progressPaused) {
                        if (position < 1000) {
                            timePast += 100

                            if (position < stop) {
                                position = position.plus(step)
                            } else {
                                // at stop position, still need time: use TIMEOUT
                                if (timePast > timeout) {
                                    position = 1000
                                }
                            }
                        } else {
                            // ended, abort progress timer
                            this.cancel()
                        }
                    }

                    setProgressPos(position)
                    setGameLoading()
                }
            }

            val timer = Timer("Timer-progress")
            progressTimer = timer
            timer.schedule(timerTask, 0, 100)
        }
    }

    /**
     * Cancels and forgets the timer, and does nothing when none runs. Clearing the field also
     * stops ticks already posted to the UI thread, since each compares progressTimer with its own
     * timer first.
     */
    internal fun stopProgressTimer() {
        progressTimer?.also {
            it.cancel()
            progressTimer = null
        }
    }

    /**
     * Resolves the delegate from Koin, passing gameId and the flag as its parameters.
     */
    private fun createDelegate(gameId: String, enableHevc: Boolean): StartUiDelegate =
        get { parametersOf(gameId, enableHevc) }

    /**
     * Moves the bar every 100 ms, and each tick is posted to the UI thread. A tick adds step until
     * the position reaches targetPos, then counts waiting time. With the defaults (step 7, target
     * 700, timeout 30000 ms) the bar reaches 700 after 100 ticks, about 10 s. Once waiting counts,
     * 300 more ticks stop the game.
     */
    private fun startProgressTimer(startPos: Int, targetPos: Int, step: Int, timeoutMs: Long) {
        var progressPos = startPos
        var waitTime = 0
        progressTimer = Timer().also {
            it.schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        // A tick handed over before stopProgressTimer finds the timer gone.
                        if (!progressPaused && progressTimer === it) {
                            if (progressPos < targetPos) {
                                progressPos += step
                                setProgressPos(progressPos)
                            } else if (stepIndex >= stepActions.size - 1) {
                                // Waiting only counts once stepIndex is 9 or more, that is once
                                // downloadResource or start has begun, so slow earlier checks do
                                // not use up the timeout.
                                waitTime += 100
                                // Once per second, cycle the number of leading spaces and trailing dots
                                if (waitTime % 1000 == 0) {
                                    val loadingText = getLoadingText()
                                    if (loadingText != null) {
                                        // At 1000 ms dots = 0 % 3 + 1 = 1, at 2000 ms it is 2, at
                                        // 3000 ms 3, and at 4000 ms back to 1. The same number of
                                        // spaces leads the text, so it grows by the same count on
                                        // both sides.
                                        val dots = (waitTime - 1000) % 3 + 1
                                        val text = StringBuilder()
                                            .append("   ".subSequence(0, dots))
                                            .append(loadingText)
                                            .append("...".subSequence(0, dots))
                                            .toString()
                                        findViewById<TextView>(R.id.text_game_loading).text = text
                                    }
                                }
                                // After timeoutMs of waiting, the timer stops itself before
                                // reporting, so this branch runs once. stopGame then shows the
                                // timeout screen and asks the SDK to stop the game.
                                if (waitTime >= timeoutMs) {
                                    LogUtil.warn("SDKLaunchActivity", "ProgressTimer timeout, stopGame will be invoked")
                                    stopProgressTimer()
                                    feedback.putProperties("launchTimeout", "true")
                                    ErrorReporter.report(28000, ACTIVITY_EXIT_CODE_ERROR, "[$processId:$instanceId]")
                                    stopGame()
                                }
                            }
                        }
                    }
                }
            }, 0L, 100L)
        }
    }

    /**
     * Ends a launch that ran out of time: the timeout screen shows and the game being started is
     * stopped.
     */
    private fun stopGame() {
        setGameTimeout()
        api.stopGame(STOP_GAME_REASON_LAUNCH_TIMEOUT)
    }

    /**
     * Both flag changes run on the UI thread, where every progress tick also reads the flag. When
     * already on the UI thread, runOnUiThread runs the block at once.
     */
    private fun pauseProgressTimer() {
        runOnUiThread {
            progressPaused = true
        }
    }

    private fun resumeProgressTimer() {
        runOnUiThread {
            progressPaused = false
        }
    }

    /**
     * Recurses into nested view groups; every Button found, including each CheckBox, is wired to
     * onClick and logged with its tag.
     */
    private fun setupButtonListener(viewGroup: ViewGroup) {
        for (index in 0..viewGroup.childCount) {
            when (val v = viewGroup.getChildAt(index)) {
                is Button -> {
                    LogUtil.info(TAG, "setupButtonListener ${v.tag}")
                    v.setOnClickListener(this)
                }
                is ViewGroup -> setupButtonListener(v)
            }
        }
    }

    /**
     * Resumes the progress timer, so leaving an alert by any path that calls this restarts the
     * bar. With a loading text, the loading layout shows it. With LOADING_RECOVER, the
     * reconnecting animation shows while progress is under 1000, and the reconnected layout shows
     * once startPlay has set 1000.
     */
    private fun setGameLoading() {
        runOnUiThread {
            resumeProgressTimer()

            val text = getLoadingText()
            text?.also {
                setUiVisible(UIType.GAME_LOADING)
                val loadingText = findViewById<TextView>(R.id.text_game_loading)
                loadingText.text = it
            } ?: run {
                val progress = findViewById<ProgressBar>(R.id.progress_loading)
                if (progress.progress < 1000) {
                    setUiVisible(UIType.GAME_RECONNECTING)
                    val imgReconnecting = findViewById<ImageView>(R.id.img_reconnecting)
                    val anim = imgReconnecting.drawable as AnimationDrawable?
                    anim?.start()
                } else {
                    setUiVisible(UIType.GAME_RECONNECTED)
                }
            }
        }
    }

    /**
     * Also makes the loading layout visible whenever it returns a text, so callers such as the
     * timer tick switch to that layout too. It returns null for LOADING_RECOVER and must run on
     * the UI thread because it touches views.
     */
    internal fun getLoadingText(): CharSequence? {
        return when (loadingType) {
            LoadingType.LOADING_START -> {
                setUiVisible(UIType.GAME_LOADING)
                getString(R.string.start_cloud_game_load_game_1)
            }
            LoadingType.LOADING_LAUNCH -> {
                setUiVisible(UIType.GAME_LOADING)
                getString(R.string.start_cloud_game_load_game_2)
            }
            LoadingType.LOADING_QUEUE -> {
                setUiVisible(UIType.GAME_LOADING)
                getString(R.string.start_cloud_game_load_game_3)
            }
            else -> null
        }
    }

    /**
     * Also shows the launch frame that initSDK hides, so the first screen set after initSDK
     * replaces the init view. It touches views, so callers run it on the UI thread.
     */
    private fun setUiVisible(ui: UIType) {
        val launching = findViewById<FrameLayout>(R.id.layout_game_launch)
        launching.visibility = View.VISIBLE

        for ((type, viewGroup) in layouts) {
            viewGroup.visibility = if (type == ui) View.VISIBLE else View.GONE
        }
    }

    /**
     * Posted to the UI thread. startPlay uses it to set 1000, which setGameLoading reads to choose
     * reconnected over reconnecting.
     */
    private fun setProgressPos(pos: Int) {
        runOnUiThread {
            val progress = findViewById<ProgressBar>(R.id.progress_loading)
            progress.progress = pos
        }
    }

    /**
     * The alert screens below pause the timer, so neither the bar nor the timeout count moves
     * while the user decides; setGameLoading resumes it.
     */
    private fun setNetworkUnavailable() {
        runOnUiThread {
            pauseProgressTimer()
            setUiVisible(UIType.NETWORK_UNAVAILABLE)
        }
    }

    private fun setGameTimeRunsOut() {
        runOnUiThread {
            pauseProgressTimer()
            setUiVisible(UIType.GAME_TIME_RUNS_OUT)
        }
    }

    private fun setAreaNotSupported() {
        runOnUiThread {
            pauseProgressTimer()
            setUiVisible(UIType.AREA_CHECK)
        }
    }

    /**
     * endTime arrives already formatted by checkMaintain and is placed into the recover-time
     * string.
     */
    private fun setGameMaintain(endTime: String) {
        runOnUiThread {
            pauseProgressTimer()
            setUiVisible(UIType.GAME_MAINTAIN)
            val textMaintain = findViewById<TextView>(R.id.text_game_maintain_end_time)
            textMaintain.text = getString(R.string.start_cloud_game_recover_time, endTime)
        }
    }

    private fun setGlobalMaintain(endTime: String) {
        runOnUiThread {
            pauseProgressTimer()
            setUiVisible(UIType.GLOBAL_MAINTAIN)
            val textMaintain = findViewById<TextView>(R.id.text_global_maintain_end_time)
            textMaintain.text = getString(R.string.start_cloud_game_recover_time, endTime)
        }
    }

    private fun setHardwareAlert() {
        runOnUiThread {
            pauseProgressTimer()
            setUiVisible(UIType.HARDWARE_ALERT)
        }
    }

    private fun setNetworkAlert() {
        runOnUiThread {
            pauseProgressTimer()
            setUiVisible(UIType.NETWORK_ALERT)
        }
    }

    /**
     * The latency from status 13 fills the resource string, which is then rendered as HTML.
     */
    private fun setDelayAlert(value: Int) {
        runOnUiThread {
            pauseProgressTimer()
            setUiVisible(UIType.DELAY_ALERT)
            val delayText =
                getString(R.string.start_cloud_game_delay_alert, value)
            val textAlert = findViewById<TextView>(R.id.text_delay_alert)
            textAlert.text = Html.fromHtml(delayText)
        }
    }

    private fun setDecoderAlert() {
        runOnUiThread {
            pauseProgressTimer()
            setUiVisible(UIType.DECODER_ALERT)
        }
    }

    /**
     * Switches loadingType to LOADING_QUEUE, so the next setGameLoading shows the queue loading
     * text instead of the launch text. index is the queue_index from a status 3 message.
     */
    private fun setGameQueue(index: Int) {
        runOnUiThread {
            pauseProgressTimer()
            loadingType = LoadingType.LOADING_QUEUE
            setUiVisible(UIType.GAME_QUEUE)
            val imgClock = findViewById<ImageView>(R.id.img_clock)
            val anim = imgClock.drawable as AnimationDrawable?
            anim?.start()

            val queueText =
                getString(R.string.start_cloud_game_queue_position, index)
            val textQueue = findViewById<TextView>(R.id.text_queue_index)
            textQueue.text = Html.fromHtml(queueText)
        }
    }

    /**
     * Stops the timer rather than pausing it, so a timed-out launch does not resume on its own.
     */
    internal fun setGameTimeout() {
        runOnUiThread {
            stopProgressTimer()
            setUiVisible(UIType.GAME_TIMEOUT)
        }
    }

    /**
     * Also stops the timer; the chain waits on this screen until one of its buttons is tapped.
     */
    private fun setGameError(text: String) {
        runOnUiThread {
            stopProgressTimer()
            setUiVisible(UIType.GAME_ERROR)
            val textError = findViewById<TextView>(R.id.text_error_message)
            textError.text = text
        }
    }

    /**
     * Stored as "[processId:instanceId]" under last_trace_id so it outlives the activity. exit
     * removes it, and otherwise reportLastExitCode reports it after the next successful initSDK.
     */
    private fun recordTraceId(processId: String, instanceId: String) {
        runOnUiThread {
            this.processId = processId
            this.instanceId = instanceId
            storage.putString("last_trace_id", "[$processId:$instanceId]")
        }
    }

    /**
     * Returns a pair for a JSON object holding processId and instanceId:
     * {"processId":"p1","instanceId":"i1"} gives ("p1", "i1"). Any other message returns null
     * after logging, because a missing key throws from !! and the catch turns it into null.
     */
    private fun parseTraceId(message: String): Pair<String, String>? {
        try {
            val json = Json.parseToJsonElement(message)
            val processId = json.jsonObject["processId"]!!.jsonPrimitive.content
            val instanceId = json.jsonObject["instanceId"]!!.jsonPrimitive.content
            return processId to instanceId
        } catch (ex: Throwable) {
            LogUtil.errorWithThrowable(TAG, "Error when parseTraceId from message: $message", ex)
        }

        return null
    }

    /**
     * Reports a trace id still stored from an earlier launch, then removes it so it is reported
     * only once; exit removes it for every code except kill.
     */
    private fun reportLastExitCode() {
        val code = storage.getString("last_trace_id", "")
        if (code.isNotEmpty()) {
            ErrorReporter.report(28000, 2, code)
            storage.remove("last_trace_id")
        }
    }

    /**
     * Posted to the UI thread like the setGameError call that follows it in every onError, so the
     * code is in place before the error screen appears. The feedback property takes the form
     * module-code-subCode, e.g. "1-20001-3".
     */
    private fun recordErrorCode(module: Int, code: Int, subCode: Int) {
        runOnUiThread {
            this.errorCode = Triple(module, code, subCode)
            feedback.putProperties("errorCode", "$module-$code-$subCode")
        }
    }

    /**
     * Whole seconds since timeTick, rounded down: 12,345 ms gives 12.
     */
    private val activityTime: Long
        get() {
            val millis = System.currentTimeMillis() - timeTick
            return millis / 1000
        }

    /**
     * Shows the init frame and requires a network, since isWifi returns null when there is none.
     * It then initializes the SDK off the UI thread, passing 1 for a normal launch and 0 in debug
     * mode.
     */
    private fun initSDK() {
        val initLayout = findViewById<FrameLayout>(R.id.layout_game_init)
        initLayout.visibility = View.VISIBLE

        val launchLayout = findViewById<FrameLayout>(R.id.layout_game_launch)
        launchLayout.visibility = View.GONE

        // Need Network
        if (NetworkHelper.isWifi(this) == null) {
            // Network not available
            setNetworkUnavailable()
            return
        }

        val debug = intent.getBooleanExtra("debug", false)
        // In debug mode a long toast appears before init starts.
        if (debug) {
            Toast.makeText(this, R.string.start_cloud_game_debug_env_notice, Toast.LENGTH_LONG)
                .show()
        }

        // Init
        doAsync {
            api.init(
                if (!debug) 1 else 0,
                "null",
                object : CGInitResultListener {
                    override fun onSuccess() {
                        uiThread {
                            LogUtil.debug(TAG, "initSDK onSuccess debug: $debug")
                            // On success, any trace id left from an earlier launch is reported
                            // before the chain moves on.
                            reportLastExitCode()
                            nextStep()
                        }
                    }

                    override fun onError(module: Int, code: Int, subCode: Int) {
                        recordErrorCode(module, code, subCode)
                        // The message is looked up first by the exact (code, subCode), then by
                        // (code, WILD_CARD_SUB_CODE), and finally by range: a code under 30000
                        // gets the launch error text and any other the game error text. If the
                        // text contains "%d-%d-%d", module, code and subCode are formatted into
                        // it. The same lookup repeats in every error handler below.
                        val error = errorMessages
                            .getOrElse(Pair(code, subCode)) {
                                errorMessages
                                    .getOrElse(Pair(code, WILD_CARD_SUB_CODE)) {
                                        if (code < 30000)
                                            R.string.start_cloud_game_error_launch
                                        else
                                            R.string.start_cloud_game_error_game
                                    }
                            }
                        val errorMessage = getString(error)
                        if (errorMessage.contains("%d-%d-%d")) {
                            setGameError(
                                String.format(errorMessage, module, code, subCode)
                            )
                        } else {
                            setGameError(errorMessage)
                        }
                    }
                }
            )
        }
    }

    /**
     * Asks the SDK whether the service and this game are available. An error shows the error
     * screen; success either continues or shows a maintenance screen.
     */
    private fun checkMaintain() {
        doAsync {
            api.checkZennoRioServiceAvailable(gameId, object : CGServiceStatusListener {
                override fun onError(module: Int, code: Int, subCode: Int) {
                    recordErrorCode(module, code, subCode)
                    val error = errorMessages
                        .getOrElse(Pair(code, subCode)) {
                            errorMessages
                                .getOrElse(Pair(code, WILD_CARD_SUB_CODE)) {
                                    if (code < 30000)
                                        R.string.start_cloud_game_error_launch
                                    else
                                        R.string.start_cloud_game_error_game
                                }
                        }
                    val errorMessage = getString(error)
                    if (errorMessage.contains("%d-%d-%d")) {
                        setGameError(
                            String.format(errorMessage, module, code, subCode)
                        )
                    } else {
                        setGameError(errorMessage)
                    }
                }

                override fun onSuccess(
                    globalState: Boolean,
                    globalMaintainType: Int,
                    globalOnlineTime: Long,
                    globalOfflineTime: Long,
                    gameState: Boolean,
                    gameMaintainType: Int,
                    gameOnlineTime: Long,
                    gameOfflineTime: Long,
                    gameRemainingTime: Long
                ) {
                    val ignore = settings.getExtra("game", "ignore_maintain")
                    // A settings value of "1" for ignore_maintain skips the check; otherwise both
                    // the global and the game state must be true to go on.
                    if (ignore == "1" || (globalState && gameState)) {
                        uiThread {
                            nextStep()
                        }
                    } else {
                        // Formats in the device's default locale as year-month-day hours:minutes.
                        val df = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                        // The game state is checked before the global state, so when both are down
                        // only the game maintenance screen is shown. The text shown is built from
                        // the online time, when the service is back after the maintenance.
                        if (!gameState) {
                            val date = Date(gameOnlineTime)
                            val errorMessage = df.format(date)
                            setGameMaintain(errorMessage)
                        } else if (!globalState) {
                            val date = Date(globalOnlineTime)
                            val errorMessage = df.format(date)
                            setGlobalMaintain(errorMessage)
                        }
                    }
                }

            })
        }
    }

    /**
     * isWifi gives null with no network, false on other networks and true on WiFi. Only WiFi
     * continues at once; other networks show an alert the user must answer.
     */
    private fun checkNetType() {
        setGameLoading()

        val isWifi = NetworkHelper.isWifi(this)
        if (isWifi == null) {
            ErrorReporter.report(27000, 1)
            // Network not available
            setNetworkUnavailable()
        } else if (!isWifi) {
            ErrorReporter.report(27000, 0, "CELLULAR")
            setNetworkAlert()
        } else {
            ErrorReporter.report(27000, 0, "WIFI")
            nextStep()
        }
    }

    /**
     * The blacklist type decides the outcome: 0 continues, 1 shows the hardware alert unless the
     * user chose to stop seeing it, and 2 shows the decoder alert. Other values change nothing, so
     * the chain waits.
     */
    private fun checkHardware() {
        setGameLoading()

        doAsync {
            api.checkHardwareSupport(object : CGBlackListListener {
                override fun onError(module: Int, code: Int, subCode: Int) {
                    recordErrorCode(module, code, subCode)
                    val error = errorMessages
                        .getOrElse(Pair(code, subCode)) {
                            errorMessages
                                .getOrElse(Pair(code, WILD_CARD_SUB_CODE)) {
                                    if (code < 30000)
                                        R.string.start_cloud_game_error_launch
                                    else
                                        R.string.start_cloud_game_error_game
                                }
                        }
                    val errorMessage = getString(error)
                    if (errorMessage.contains("%d-%d-%d")) {
                        setGameError(
                            String.format(errorMessage, module, code, subCode)
                        )
                    } else {
                        setGameError(errorMessage)
                    }

                    // The failure report follows the error screen posted above.
                    ErrorReporter.report(27002, 1)
                }

                override fun onSuccess(decoderType: Int, blackListType: Int, reason: String) {
                    uiThread {
                        // Both values go into feedback properties before the decision, so feedback
                        // sent from any resulting screen carries them.
                        feedback.putProperties("blackListType", blackListType.toString())
                        feedback.putProperties("decoderType", decoderType.toString())
                        when (blackListType) {
                            0 -> {
                                ErrorReporter.report(
                                    27002,
                                    0,
                                    "BlackListTypeSupported"
                                )
                                nextStep()
                            }
                            1 -> {
                                ErrorReporter.report(
                                    27002,
                                    0,
                                    "BlackListTypeHighLatency"
                                )
                                // The stored choice comes from the check_no_tip_0 checkbox in
                                // onClick.
                                val ignoreHardwareCheck = storage.getBoolean("ignore_hardware", false)
                                if (!ignoreHardwareCheck) {
                                    setHardwareAlert()
                                } else {
                                    nextStep()
                                }
                            }
                            2 -> {
                                ErrorReporter.report(
                                    27002,
                                    0,
                                    "BlackListTypeDecodeNotSupported"
                                )
                                setDecoderAlert()
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Authorization goes through the delegate with this activity and its intent. On success,
     * userId and token are kept for every later step and for the play intent.
     */
    private fun auth() {
        doAsync {
            game.startAuthorization(
                this@StartZennoRioLaunchActivity,
                intent,
                api,
                object : CGAuthorizedResultListener {
                    override fun onError(module: Int, code: Int, subCode: Int) {
                        recordErrorCode(module, code, subCode)
                        val error = errorMessages
                            .getOrElse(Pair(code, subCode)) {
                                errorMessages
                                    .getOrElse(Pair(code, WILD_CARD_SUB_CODE)) {
                                        if (code < 30000)
                                            R.string.start_cloud_game_error_launch
                                        else
                                            R.string.start_cloud_game_error_game
                                    }
                            }
                        val errorMessage = getString(error)
                        if (errorMessage.contains("%d-%d-%d")) {
                            setGameError(
                                String.format(errorMessage, module, code, subCode)
                            )
                        } else {
                            setGameError(errorMessage)
                        }
                    }

                    override fun onSuccess(
                        userId: String,
                        startToken: String,
                        authType: Int,
                        expireTime: Int
                    ) {
                        uiThread {
                            this@StartZennoRioLaunchActivity.userId = userId
                            this@StartZennoRioLaunchActivity.token = startToken

                            nextStep()
                        }
                    }
                }
            )
        }
    }

    /**
     * A value of -1 for either time counts as unknown, and the chain continues. With both known, a
     * sum of 0 shows the time-runs-out screen; otherwise paid time above 0 marks the user as paid,
     * so free 0 and paid 30 continue with paidUser true. A failed query shows the error screen.
     */
    private fun checkGameTime() {
        doAsync {
            game.checkGameState(
                this@StartZennoRioLaunchActivity, token
            ) { success, freeTimeLeft, paidTimeLeft ->
                runOnUiThread {
                    if (success) {
                        if (freeTimeLeft != -1 && paidTimeLeft != -1) {
                            if (freeTimeLeft + paidTimeLeft == 0) {
                                // Game time is running out
                                setGameTimeRunsOut()
                            } else {
                                if (paidTimeLeft > 0) {
                                    paidUser = true
                                }

                                nextStep()
                            }
                        } else {
                            nextStep()
                        }
                    } else {
                        setGameError(getString(R.string.start_cloud_game_query_game_time_error))
                    }
                }
            }
        }
    }

    /**
     * Picks the loading type from whether the game can be recovered. It then starts the progress
     * timer before moving on, so the bar and the timeout cover the rest of the chain.
     */
    private fun checkRecoverable() {
        doAsync {
            api.checkGameRecoverable(userId, gameId, object : CGGameRecoverStatusListener {
                override fun onSuccess(result: Boolean) {
                    uiThread {
                        // A recoverable game shows the reconnecting screens instead of a loading
                        // text from here on.
                        loadingType = if (result) {
                            LoadingType.LOADING_RECOVER
                        } else {
                            LoadingType.LOADING_START
                        }

                        setGameLoading()

                        // Each setting overrides its default only when it is positive: the stop
                        // value is multiplied by 10 and the timeout, given in seconds, by 1000.
                        // With no settings the timer runs with step 7, target 700 and 30000 ms; a
                        // launch_progress_stop of "50" gives a target of 500.
                        val launchProgressStep: Int = settings.getExtra(
                            "game",
                            "launch_progress_step"
                        ).let {
                            if (it.isNotEmpty() && it.toInt() > 0) it.toInt() else LAUNCH_PROGRESS_STEP
                        }
                        val launchProgressStop: Int = settings.getExtra(
                            "game",
                            "launch_progress_stop"
                        ).let {
                            if (it.isNotEmpty() && it.toInt() > 0) it.toInt() * 10 else LAUNCH_PROGRESS_STOP * 10
                        }
                        val launchTimeout: Long = settings.getExtra(
                            "game",
                            "launch_timeout"
                        ).let {
                            if (it.isNotEmpty() && it.toLong() > 0L) it.toLong() * 1000 else LAUNCH_TIMEOUT * 1000
                        }
                        startProgressTimer(0, launchProgressStop, launchProgressStep, launchTimeout)

                        nextStep()
                    }
                }

                override fun onError(module: Int, code: Int, subCode: Int) {
                    recordErrorCode(module, code, subCode)
                    val error = errorMessages
                        .getOrElse(Pair(code, subCode)) {
                            errorMessages
                                .getOrElse(Pair(code, WILD_CARD_SUB_CODE)) {
                                    if (code < 30000)
                                        R.string.start_cloud_game_error_launch
                                    else
                                        R.string.start_cloud_game_error_game
                                }
                        }
                    val errorMessage = getString(error)
                    if (errorMessage.contains("%d-%d-%d")) {
                        setGameError(
                            String.format(errorMessage, module, code, subCode)
                        )
                    } else {
                        setGameError(errorMessage)
                    }
                }
            })
        }
    }

    /**
     * Asks the SDK to start the game and reacts to the status ids it reports. 21 hands over to
     * startPlay, 14 and 34 show the error screen, and 13 either shows the delay alert or goes on
     * to schedule. api.startGame is called on the UI thread.
     */
    private fun start() {
        setGameLoading()

        runOnUiThread {
            val gameName = game.getGameName(intent)
            val sdkGameId = game.getGameId(intent)
            var testRegionCount = 0

            api.startGame(
                userId, gameId, sdkGameId, gameName,
                object : CGGameStatusListener {
                    override fun onGameStatus(statusId: Int, message: String) {
                        // Any status message carrying processId and instanceId updates the trace
                        // id kept for reports.
                        parseTraceId(message)?.apply {
                            recordTraceId(first, second)
                        }

                        LogUtil.debug(
                            TAG, "start GameStatusId $statusId message: $message"
                        )
                        when (statusId) {
                            11 -> {
                                val regionCounts = parseTestBegin(message)
                                testRegionCount = regionCounts
                            }
                            12 -> {
                                parseTestResult(message)
                            }
                            13 -> {
                                // Only the latency of the first entry in the result array is used.
                                // The threshold comes from settings when positive, and is 100
                                // otherwise.
                                val latency = parseTestResultOne(message).second
                                val delayThreshold: Int = settings.getExtra(
                                    "game",
                                    "delay_threshold"
                                ).let {
                                    if (it.isNotEmpty() && it.toInt() > 0) it.toInt() else DELAY_THRESHOLD
                                }
                                if (latency > delayThreshold) {
                                    ErrorReporter.report(
                                        27003,
                                        0,
                                        "HIGH_LATENCY: $latency"
                                    )
                                } else {
                                    ErrorReporter.report(
                                        27003,
                                        0
                                    )
                                }

                                val ignoreDelayCheck = storage.getBoolean("ignore_delay", false)
                                // The report above is made either way. With ignore_delay set, or
                                // latency at or under the threshold, scheduling goes on at once;
                                // latency 150 against 100 shows the alert unless ignore_delay is
                                // true.
                                if (!ignoreDelayCheck && latency > delayThreshold) {
                                    setDelayAlert(latency)
                                } else {
                                    schedule()
                                }
                            }
                            14 -> {
                                // The error arrives as errorModule, errorCode and subCode fields
                                // in the message JSON.
                                val (module, code, subCode) = parseError(message)
                                recordErrorCode(module, code, subCode)
                                val error = errorMessages
                                    .getOrElse(Pair(code, subCode)) {
                                        errorMessages
                                            .getOrElse(Pair(code, WILD_CARD_SUB_CODE)) {
                                                if (code < 30000)
                                                    R.string.start_cloud_game_error_launch
                                                else
                                                    R.string.start_cloud_game_error_game
                                            }
                                    }
                                val errorMessage = getString(error)
                                if (errorMessage.contains("%d-%d-%d")) {
                                    setGameError(
                                        String.format(errorMessage, module, code, subCode)
                                    )
                                } else {
                                    setGameError(errorMessage)
                                }

                                // Reported after the error screen is posted, with the error code
                                // as the second value.
                                ErrorReporter.report(27003, code)
                            }
                            21 -> {
                                // Both start and schedule can deliver status 21, and either way
                                // startPlay ends the launch.
                                startPlay()
                            }

                            34 -> {
                                val (module, code, subCode) = parseError(message)
                                recordErrorCode(module, code, subCode)
                                val error = errorMessages
                                    .getOrElse(Pair(code, subCode)) {
                                        errorMessages
                                            .getOrElse(Pair(code, WILD_CARD_SUB_CODE)) {
                                                if (code < 30000)
                                                    R.string.start_cloud_game_error_launch
                                                else
                                                    R.string.start_cloud_game_error_game
                                            }
                                    }
                                val errorMessage = getString(error)
                                if (errorMessage.contains("%d-%d-%d")) {
                                    setGameError(
                                        String.format(errorMessage, module, code, subCode)
                                    )
                                } else {
                                    setGameError(errorMessage)
                                }
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Waits on the delegate's resource result. A failure is only logged, and the chain continues
     * either way.
     */
    private fun downloadResource() {
        setGameLoading()
        doAsync {
            game.observeResult(this@StartZennoRioLaunchActivity) { result ->
                uiThread {
                    if (!result) {
                        LogUtil.warn(TAG, "downloadResource failed")
                    }
                    nextStep()
                }
            }
        }
    }

    /**
     * Not in stepActions, so it sets launchStep itself. setGameLoading runs before loadingType
     * changes to LOADING_LAUNCH, so the launch text appears on a later refresh. Status 3 shows the
     * queue position, 4 and 34 show the error screen, and 21 starts play.
     */
    private fun schedule() {
        setGameLoading()

        runOnUiThread {
            feedback.putProperties("launchStep", "schedule")
            loadingType = LoadingType.LOADING_LAUNCH
            api.scheduleGame(object : CGGameStatusListener {

                override fun onGameStatus(statusId: Int, message: String) {
                    parseTraceId(message)?.apply {
                        recordTraceId(first, second)
                    }

                    LogUtil.debug(
                        TAG, "schedule GameStatusId $statusId message: $message"
                    )
                    when (statusId) {
                        3 -> {
                            val index = parseQueueIndex(message)
                            setGameQueue(index)
                        }
                        4 -> {
                            val (module, code, subCode) = parseError(message)
                            recordErrorCode(module, code, subCode)
                            val error = errorMessages
                                .getOrElse(Pair(code, subCode)) {
                                    errorMessages
                                        .getOrElse(Pair(code, WILD_CARD_SUB_CODE)) {
                                            if (code < 30000)
                                                R.string.start_cloud_game_error_launch
                                            else
                                                R.string.start_cloud_game_error_game
                                        }
                                }
                            val errorMessage = getString(error)
                            if (errorMessage.contains("%d-%d-%d")) {
                                setGameError(
                                    String.format(errorMessage, module, code, subCode)
                                )
                            } else {
                                setGameError(errorMessage)
                            }
                        }
                        21 -> startPlay()
                        34 -> {
                            val (module, code, subCode) = parseError(message)
                            recordErrorCode(module, code, subCode)
                            val error = errorMessages
                                .getOrElse(Pair(code, subCode)) {
                                    errorMessages
                                        .getOrElse(Pair(code, WILD_CARD_SUB_CODE)) {
                                            if (code < 30000)
                                                R.string.start_cloud_game_error_launch
                                            else
                                                R.string.start_cloud_game_error_game
                                        }
                                }
                            val errorMessage = getString(error)
                            if (errorMessage.contains("%d-%d-%d")) {
                                setGameError(
                                    String.format(errorMessage, module, code, subCode)
                                )
                            } else {
                                setGameError(errorMessage)
                            }
                        }
                    }
                }

            })
        }
    }

    /**
     * Only WiFi users who are not paid get the area query. No network shows the unavailable
     * screen; other networks and paid users continue at once; otherwise the SDK decides whether
     * the current area is supported.
     */
    private fun checkArea() {
        setGameLoading()

        val isWifi = NetworkHelper.isWifi(this)
        if (isWifi == null) {
            // Network not available
            setNetworkUnavailable()
        } else if (!isWifi) {
            nextStep()
        } else if (paidUser) {
            // paid user always go next
            nextStep()
        } else {
            doAsync {
                api.checkCurrentAreaSupported(object : CGAreaSupportedListener {
                    override fun onSuccess(result: Boolean) {
                        uiThread {
                            if (!result) {
                                // Area not supported
                                setAreaNotSupported()
                            } else {
                                nextStep()
                            }
                        }
                    }

                    override fun onError(module: Int, code: Int, subCode: Int) {
                        recordErrorCode(module, code, subCode)
                        val error = errorMessages
                            .getOrElse(Pair(code, subCode)) {
                                errorMessages
                                    .getOrElse(Pair(code, WILD_CARD_SUB_CODE)) {
                                        if (code < 30000)
                                            R.string.start_cloud_game_error_launch
                                        else
                                            R.string.start_cloud_game_error_game
                                    }
                            }
                        val errorMessage = getString(error)
                        if (errorMessage.contains("%d-%d-%d")) {
                            setGameError(
                                String.format(errorMessage, module, code, subCode)
                            )
                        } else {
                            setGameError(errorMessage)
                        }
                    }
                })
            }
        }
    }

    /**
     * Ends the progress animation at 1000, then after a 500 ms pause opens the play activity with
     * userId, token, gameId and the debug flag. When isForeground reports false, the SDK game is
     * suspended and the hand-over waits for onResume.
     */
    private fun startPlay() {
        stopProgressTimer()
        setProgressPos(1000)
        setGameLoading()

        doAsync {
            // The pause runs on a background thread, so the UI, with the bar at 1000, keeps
            // drawing meanwhile.
            Thread.sleep(500)

            uiThread {
                val paramDebug = intent.getBooleanExtra("debug", false)
                // Records in feedback that the launch did not time out, the counterpart of the
                // value the progress timer sets on timeout.
                feedback.putProperties("launchTimeout", "false")

                if (!this@StartZennoRioLaunchActivity.isForeground()) {
                    // launch activity is not running, start game play activity when launch activity resumed
                    LogUtil.debug(
                        TAG, "startActivity while LaunchActivity is not foreground"
                    )
                    // Undone by resumeGame in onResume once the activity is back in front.
                    api.suspendGame()
                    startPlayWhenResume = true
                } else {
                    // start game play activity
                    val intent = intentFor<StartZennoRioPlayActivity>(
                        "userId" to userId,
                        "token" to token,
                        "gameId" to gameId,
                        "debug" to paramDebug
                    ).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                    LogUtil.debug(TAG, "startActivity with intent $intent")
                    startActivity(intent)
                    // After finish, back from the play screen does not return here; the result
                    // still reaches the original caller through FLAG_ACTIVITY_FORWARD_RESULT.
                    finish()
                }
            }
        }
    }

    /**
     * Button, back, broadcast and failed-start exits end here. It reports the code with the trace
     * id unless the code is kill, stops the timer, and calls the SDK's requestChangeFps and
     * unInit. It then returns the code with an aborted extra of true and finishes.
     */
    private fun exit(code: Int) {
        LogUtil.debug(TAG, "exit with $code")
        if (code != ACTIVITY_EXIT_CODE_KILL) {
            ErrorReporter.report(28000, code, "[$processId:$instanceId]")
            // Removing last_trace_id keeps reportLastExitCode from reporting this launch again on
            // the next start.
            storage.remove("last_trace_id")
        }
        stopProgressTimer()
        api.requestChangeFps()
        api.unInit()

        exitCode = code
        val intent = Intent()
        intent.putExtra("aborted", true)
        setResult(code, intent)
        finish()
    }

    // -------------------- model parse --------------------

    private fun parseTestBegin(message: String): Int {
        // Expects a JSON object whose region_counts is an integer, e.g. {"region_counts":3} gives
        // 3.
        val messageMap = Json.parseToJsonElement(message).jsonObject
        return messageMap["region_counts"]!!.jsonPrimitive.int
    }

    private fun parseTestResult(message: String): Triple<Int, Int, Int> {
        // Reads index, download and latency from one test result object.
        val messageMap = Json.parseToJsonElement(message).jsonObject
        return Triple(
            messageMap["index"]!!.jsonPrimitive.int,
            messageMap["download"]!!.jsonPrimitive.int,
            messageMap["latency"]!!.jsonPrimitive.int
        )
    }

    private fun parseTestResultOne(message: String): Pair<Int, Int> {
        // Reads the first entry of the result array: {"result":[{"download":50,"latency":80}]}
        // gives (50, 80), and start uses the second value.
        val messageMap = Json.parseToJsonElement(message).jsonObject
        return messageMap["result"]!!.jsonArray[0].jsonObject["download"]!!.jsonPrimitive.int to
                messageMap["result"]!!.jsonArray[0].jsonObject["latency"]!!.jsonPrimitive.int
    }

    private fun parseError(message: String): Triple<Int, Int, Int> {
        // Maps errorModule, errorCode and subCode into the same (module, code, subCode) order that
        // recordErrorCode takes.
        val messageMap = Json.parseToJsonElement(message).jsonObject
        return Triple(
            messageMap["errorModule"]!!.jsonPrimitive.int,
            messageMap["errorCode"]!!.jsonPrimitive.int,
            messageMap["subCode"]!!.jsonPrimitive.int
        )
    }

    private fun parseQueueIndex(message: String): Int {
        // queue_index becomes the position passed to setGameQueue.
        val messageMap = Json.parseToJsonElement(message).jsonObject
        return messageMap["queue_index"]!!.jsonPrimitive.int
    }

    /**
     * One value per layout registered in onCreate; setUiVisible keeps exactly one of them visible.
     */
    enum class UIType {
        NETWORK_UNAVAILABLE,
        GAME_LOADING,
        GAME_TIME_RUNS_OUT,
        AREA_CHECK,
        GLOBAL_MAINTAIN,
        GAME_MAINTAIN,
        HARDWARE_ALERT,
        DECODER_ALERT,
        NETWORK_ALERT,
        DELAY_ALERT,
        GAME_RECONNECTING,
        GAME_RECONNECTED,
        GAME_QUEUE,
        GAME_TIMEOUT,
        GAME_ERROR
    }

    /**
     * START and LAUNCH have their own loading texts and QUEUE has the queue text. RECOVER has
     * none, which selects the reconnecting screens.
     */
    enum class LoadingType {
        LOADING_START, LOADING_LAUNCH, LOADING_QUEUE, LOADING_RECOVER
    }

    /**
     * Result codes that exit gives to setResult. Kill (2) is the only code exit does not report,
     * and 100 and 101 come from the login checks on the error buttons.
     */
    companion object {
        const val ACTIVITY_EXIT_CODE_UNKNOWN = -1
        const val ACTIVITY_EXIT_CODE_NORMAL = 0
        const val ACTIVITY_EXIT_CODE_ERROR = 1
        const val ACTIVITY_EXIT_CODE_KILL = 2
        const val ACTIVITY_EXIT_CODE_BROADCAST = 3
        const val ACTIVITY_EXIT_CODE_LOGIN_UNAUTHORIZED = 100
        const val ACTIVITY_EXIT_CODE_LOGIN_EXPIRED = 101

        /**
         * Passed to api.stopGame when the progress timer runs out.
         */
        const val STOP_GAME_REASON_LAUNCH_TIMEOUT = 1

        /**
         * Progress added per 100 ms tick unless settings give another positive value.
         */
        const val LAUNCH_PROGRESS_STEP = 7

        // 7*10=70%
        const val LAUNCH_PROGRESS_STOP = 70

        // seconds
        const val LAUNCH_TIMEOUT: Long = 30

        /**
         * Latency above this, unless overridden in settings, shows the delay alert.
         */
        const val DELAY_THRESHOLD = 100
    }
}

/**
 * File-private log tag shared by the log calls here; the timeout warning in the progress timer
 * writes the same text directly.
 */
private const val TAG = "SDKLaunchActivity"
