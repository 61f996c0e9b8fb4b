/*
 * Robolectric tests that drive the cloud-game launch screen through its outcomes. Before each
 * test, a fresh Koin application holding startModules is built, and Wi-Fi is reported as
 * connected. Each test then sets server, network or game values through StartCGSettings. Next, it
 * starts the screen with launch() and waits on the main looper until a layout shows or the
 * activity finishes. Finally, it clicks tagged buttons and checks either the intent that opens the
 * play screen or the result code and aborted flag. tearDown blanks every settings key the tests
 * use and stops and uninitialises the SDK, so no test sees another's state.
 */
package com.tencent.start.uicomponent.activity

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tencent.start.sdk.CGAuthorizedResultListener
import com.tencent.start.sdk.StartCGSettings
import com.tencent.start.sdk.StartSDK
import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.StartUiDelegate
import com.tencent.start.uicomponent.StopGameReceiver
import com.tencent.start.uicomponent.api.game.StartAPI
import com.tencent.start.uicomponent.di2.KoinHolder
import com.tencent.start.uicomponent.di2.startModules
import com.tencent.start.uicomponent.feedback.FeedbackAPI
import com.tencent.start.uicomponent.game.StartGame
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartZennoRioLaunchActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Values put here are read by the launch flow. tearDown blanks the same keys, because they are
     * expected to outlive this instance.
     */
    private val settings = StartCGSettings()
    private lateinit var controller: ActivityController<StartZennoRioLaunchActivity>
    /**
     * This is read through the controller each time, so after recreate() it gives the new activity
     * instance.
     */
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        // the game UI's own container, as the application creates it
        KoinHolder.koinApplication = koinApplication {
            androidContext(app)
            modules(startModules)
        }
        network(ConnectivityManager.TYPE_WIFI, true)
    }

    @After
    fun tearDown() {
        // Every key written by a test, written as group/key. tearDown splits each at the slash and
        // writes an empty value.
        listOf("server/game_available", "server/area_available", "server/decode_result", "server/queue_position",
            "server/start_delay", "server/maintain_end", "network/net_test_latency", "game/launch_progress_stop", "game/launch_timeout").forEach {
            settings.putExtra(it.substringBefore('/'), it.substringAfter('/'), "")
        }
        StartSDK.stopGame()
        StartSDK.unInit()
        KoinHolder.koinApplication.koin.unloadModules(listOf(startModules))
    }

    /**
     * The mobile entry's connected flag follows connected alone, while Wi-Fi counts as connected
     * only when type is Wi-Fi too. So (WIFI, true) connects both, (MOBILE, true) connects mobile
     * only, and connected false disconnects both.
     */
    private fun network(type: Int, connected: Boolean) {
        val state = if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_MOBILE, 0, true, connected))
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
            ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, connected && type == ConnectivityManager.TYPE_WIFI))
    }

    /** Starts the launch screen with the extras the splash's launch button sends. */
    private fun launch(foreground: Boolean = true, vararg extras: Pair<String, String>) {
        // Listing the launch screen as the top task makes the app look foregrounded. With
        // foreground false no task is set, which one test uses to delay the play screen until
        // resume.
        if (foreground) {
            val am = shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            am.setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
                topActivity = ComponentName(app, StartZennoRioLaunchActivity::class.java)
            }))
        }
        // The start_userid and start_session values in cmdLine are what the play intent later
        // carries as userId and token.
        val intent = Intent(app, StartZennoRioLaunchActivity::class.java)
            .putExtra("gameId", "200018")
            .putExtra("cmdLine", "-src=start -zone_id 16843018 -game_server 203.0.113.10:10100 -login_type 1 -start_userid 10001 -start_session s3ss10n")
            .putExtra("debug", true)
        // Extras are added after the fixed ones, so a pair with the same key replaces the default.
        extras.forEach { intent.putExtra(it.first, it.second) }
        // Each call builds a new activity and replaces controller. Later helpers therefore act on
        // the latest launch only.
        controller = Robolectric.buildActivity(StartZennoRioLaunchActivity::class.java, intent).setup()
    }

    /** Runs the main looper until [done] holds, for at most 10 s. */
    private fun waitUntil(done: () -> Boolean) {
        // The deadline is checked before each round. A condition that never holds fails with
        // "timed out" after roughly 10 seconds instead of hanging.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Idling runs work already posted to the main looper. The short sleep gives background
            // work time to post more before the next check.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Both the outer launch container and the given layout must be visible. A visible child inside
     * a hidden container does not count.
     */
    private fun shows(layout: Int) = activity.findViewById<View>(R.id.layout_game_launch).visibility == View.VISIBLE &&
        activity.findViewById<View>(layout).visibility == View.VISIBLE

    private fun waitFor(layout: Int) = waitUntil { shows(layout) }

    private fun click(tag: String) {
        // Buttons are found by tag under the container, so the tests do not depend on view ids of
        // individual buttons.
        activity.findViewById<View>(R.id.container).findViewWithTag<View>(tag).performClick()
        // Idling here runs anything the click handler posted before the test checks what happened.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Every ending checked here is expected to carry aborted set to true in the result intent,
     * whatever the code.
     */
    private fun waitForResult(code: Int) {
        waitUntil { activity.isFinishing }
        assertEquals(code, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("aborted", false))
    }

    private fun playIntent(): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so only the first started activity
        // after the call is examined.
        waitUntil { next = shadowOf(activity).nextStartedActivity; next != null }
        assertEquals(StartZennoRioPlayActivity::class.java.name, next!!.component!!.className)
        // the play screen ends the game when it closes
        StartSDK.stopGame()
        return next!!
    }

    /** Replaces the game delegate with [game], as a game with its own sign-in or resources would. */
    private fun useGame(game: StartUiDelegate) {
        // override = true lets this factory replace the StartUiDelegate binding from startModules
        // for the rest of the test.
        KoinHolder.koinApplication.koin.loadModules(listOf(module(override = true) {
            factory<StartUiDelegate> { game }
        }))
    }

    @Test
    fun normalLaunchOpensThePlayScreen() {
        launch()
        val play = playIntent()
        assertEquals("10001", play.getStringExtra("userId"))
        assertEquals("s3ss10n", play.getStringExtra("token"))
        assertEquals("200018", play.getStringExtra("gameId"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aLaunchFinishedInTheBackgroundOpensThePlayScreenOnResume() {
        launch(foreground = false)
        // A full bar is 1000. Because the app was not reported as foreground, the screen stays on
        // loading instead of moving on.
        waitUntil { shows(R.id.layout_game_loading) && activity.findViewById<android.widget.ProgressBar>(R.id.progress_loading).progress == 1000 }
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idle()
        // Pausing and resuming brings the screen back to the front. Only then is the play screen
        // expected to open.
        controller.pause().resume()
        assertEquals("s3ss10n", playIntent().getStringExtra("token"))
    }

    @Test
    fun noNetworkShowsItsScreenAndRetries() {
        // Connected false disconnects both mobile and Wi-Fi, whatever the type.
        network(ConnectivityManager.TYPE_MOBILE, false)
        launch()
        waitFor(R.id.layout_network_unavailable)
        // Wi-Fi comes back before the retry, so the retried launch can reach the play screen.
        network(ConnectivityManager.TYPE_WIFI, true)
        click("retry")
        playIntent()
    }

    @Test
    fun maintenanceShowsTheRecoveryTime() {
        settings.putExtra("server", "game_available", "0")
        // The end time is two hours ahead: 2 × 3,600,000 ms = 7,200,000 ms.
        val end = System.currentTimeMillis() + 2 * 3600_000
        settings.putExtra("server", "maintain_end", end.toString())
        launch()
        waitFor(R.id.layout_game_maintain)
        // The expected text uses minute precision and the default locale, the same format the
        // screen is expected to show.
        val endTime = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(end))
        assertEquals(app.getString(R.string.start_cloud_game_recover_time, endTime),
            activity.findViewById<TextView>(R.id.text_game_maintain_end_time).text.toString())
        click("ok")
        waitForResult(StartZennoRioLaunchActivity.ACTIVITY_EXIT_CODE_NORMAL)
    }

    @Test
    fun noGameTimeLeftOffersThePayPageAndItsReturnStartsOver() {
        // Counts sign-ins. The test expects one at launch and a second after the pay page returns.
        var auths = 0
        useGame(object : StartGame("200018", true) {
            override fun onAuth(context: Context, intent: Intent, api: StartAPI, cgAuthorizedResultListener: CGAuthorizedResultListener) {
                auths++
                cgAuthorizedResultListener.onSuccess("10001", "s3ss10n", 0, 1)
            }

            override fun onQueryPaidGameTime(context: Context, token: String, onFinish: (Boolean, Int, Int) -> Unit) {
                // Reports a successful query with no time left. This is what leads to the
                // time-runs-out layout.
                onFinish(true, 0, 0)
            }

            override fun onStartWebView(activity: android.app.Activity, userId: String, url: String?, cookie: HashMap<String, String>) {
                // The cookie map is passed on unchanged, so the check below sees the token the
                // screen put into it.
                StartZennoRioWebActivity.startWebActivity(activity, userId, "https://pay.example/", cookie)
            }
        })
        launch()
        waitFor(R.id.layout_time_runs_out)
        click("pay")
        val web = shadowOf(activity).nextStartedActivityForResult
        // The web screen receives the session token under the key start_token.
        assertEquals(hashMapOf("start_token" to "s3ss10n"), web.intent.getSerializableExtra("cookie"))
        // Even a cancelled pay page sends the launch back through sign-in and the time check.
        shadowOf(activity).receiveResult(web.intent, android.app.Activity.RESULT_CANCELED, null)
        waitUntil { auths == 2 && shows(R.id.layout_time_runs_out) }
        click("cancel")
        waitForResult(StartZennoRioLaunchActivity.ACTIVITY_EXIT_CODE_NORMAL)
    }

    @Test
    fun anAreaRefusalShowsItsScreen() {
        settings.putExtra("server", "area_available", "0")
        launch()
        waitFor(R.id.layout_area_check)
        click("ok")
        waitForResult(StartZennoRioLaunchActivity.ACTIVITY_EXIT_CODE_NORMAL)
    }

    @Test
    fun hardwareAndDecoderAlerts() {
        // Decode result 1 leads to the hardware alert, which can be passed. The later value 2
        // leads to the decoder alert, which ends the launch.
        settings.putExtra("server", "decode_result", "1")
        launch()
        waitFor(R.id.layout_hardware_alert)
        // Ticking this box stores the choice, and the second launch below relies on it to go
        // straight to play.
        click("check_no_tip_0")
        click("continue_0")
        playIntent()
        // the stored choice skips the alert next time; a decoder that can't play stops the launch
        launch()
        playIntent()
        // This changes the setting on the same StartCGSettings instance, so the next launch reads
        // value 2.
        settings.putExtra("server", "decode_result", "2")
        launch()
        waitFor(R.id.layout_decoder_alert)
        click("ok")
        waitForResult(StartZennoRioLaunchActivity.ACTIVITY_EXIT_CODE_NORMAL)
    }

    @Test
    fun cellularAndDelayAlertsContinueOrCancel() {
        // Only mobile is connected here, which brings up the cellular alert before the delay
        // alert.
        network(ConnectivityManager.TYPE_MOBILE, true)
        settings.putExtra("network", "net_test_latency", "250")
        launch()
        waitFor(R.id.layout_network_alert)
        click("continue_1")
        waitFor(R.id.layout_delay_alert)
        // The configured latency of 250 is expected to appear in the delay alert's text.
        assertTrue(activity.findViewById<TextView>(R.id.text_delay_alert).text.contains("250"))
        click("continue_2")
        playIntent()
        // Continuing before is not remembered: a new launch shows the cellular alert again, and
        // cancelling ends with the normal code.
        launch()
        waitFor(R.id.layout_network_alert)
        click("cancel_1")
        waitForResult(StartZennoRioLaunchActivity.ACTIVITY_EXIT_CODE_NORMAL)
    }

    @Test
    fun theQueueShowsItsPlace() {
        settings.putExtra("server", "queue_position", "3")
        launch()
        // After a configured queue position of 3, the wait holds until the queue layout shows and
        // its index text contains 2.
        waitUntil { shows(R.id.layout_game_queue) && activity.findViewById<TextView>(R.id.text_queue_index).text.contains("2") }
        playIntent()
    }

    @Test
    fun aLaunchRecreatedInTheQueueGoesOnToThePlayScreen() {
        settings.putExtra("server", "queue_position", "3")
        launch()
        waitFor(R.id.layout_game_queue)
        // The screen is recreated while it shows the queue. The new instance, reached through
        // controller, must still open the play screen.
        controller.recreate()
        playIntent()
        // the new screen itself goes on and closes
        waitUntil { activity.isFinishing }
    }

    @Test
    fun anErrorShowsTheErrorScreenWithFeedback() {
        // Passing appId with an empty openId and accessToken leads to the login-denied error. Its
        // feedback button ends with the unauthorized code.
        launch(true, "appId" to "1101", "openId" to "", "accessToken" to "")
        waitFor(R.id.layout_game_error)
        assertEquals(app.getString(R.string.start_cloud_game_error_login_deny),
            activity.findViewById<TextView>(R.id.text_error_message).text.toString())
        click("error_feedback")
        waitForResult(StartZennoRioLaunchActivity.ACTIVITY_EXIT_CODE_LOGIN_UNAUTHORIZED)
    }

    @Test
    fun anExpiredSignInEndsWithItsCode() {
        useGame(object : StartGame("200018", true) {
            override fun onAuth(context: Context, intent: Intent, api: StartAPI, cgAuthorizedResultListener: CGAuthorizedResultListener) {
                // This sign-in error leads to the error layout, whose OK button ends with the
                // login-expired code.
                cgAuthorizedResultListener.onError(1, 20403, 22001)
            }
        })
        launch()
        waitFor(R.id.layout_game_error)
        click("error_ok")
        waitForResult(StartZennoRioLaunchActivity.ACTIVITY_EXIT_CODE_LOGIN_EXPIRED)
    }

    @Test
    fun aLaunchThatRunsOutOfTimeShowsTheTimeoutScreen() {
        // The progress-stop and timeout settings of 1, together with a start answer delayed 3000
        // ms, make the launch run out of time before the game starts.
        settings.putExtra("game", "launch_progress_stop", "1")
        settings.putExtra("game", "launch_timeout", "1")
        // a game server that answers the start late
        settings.putExtra("server", "start_delay", "3000")
        launch()
        waitFor(R.id.layout_game_timeout)
        // The stop is confirmed through the StartNative log tag, which must record game 200018
        // stopped with reason 1.
        assertTrue(ShadowLog.getLogsForTag("StartNative").any { it.msg == "stop game 200018 reason 1" })
        click("close")
        waitForResult(StartZennoRioLaunchActivity.ACTIVITY_EXIT_CODE_NORMAL)
    }

    @Test
    fun backAndTheStopGameBroadcastEndTheLaunch() {
        launch()
        waitFor(R.id.layout_game_loading)
        // The stop broadcast is sent through the local broadcast manager while loading shows, and
        // it ends the launch with the broadcast code.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(StopGameReceiver.ACTION_STOP_GAME))
        waitForResult(StartZennoRioLaunchActivity.ACTIVITY_EXIT_CODE_BROADCAST)
        launch()
        // The back press acts on the second launch, because launch() replaced the controller.
        activity.onBackPressed()
        waitForResult(StartZennoRioLaunchActivity.ACTIVITY_EXIT_CODE_NORMAL)
    }
}
