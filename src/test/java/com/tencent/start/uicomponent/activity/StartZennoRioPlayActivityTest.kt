/*
 * Drives StartZennoRioPlayActivity from start to finish under Robolectric, with a local portal
 * server and file server whose URLs are passed in as system properties. Each test first runs
 * playFromLaunch. That helper runs the launch activity, opens the play activity with the intent
 * the launch screen starts, fires the game view's surface callback by hand, and waits for the
 * launching layer to go. Native events are then injected as status messages through
 * StartNativeManager.frameworkSendCmdData. Results are read from views, dialogs, activity results
 * and the "StartNative" log tag. Koin is rebuilt before each test; afterwards the game is stopped,
 * the SDK uninitialised, the modules unloaded and the servers shut down.
 */
package com.tencent.start.uicomponent.activity

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.view.inputmethod.InputMethodManager
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tencent.start.sdk.StartCGSettings
import com.tencent.start.sdk.StartGameView
import com.tencent.start.sdk.StartSDK
import com.tencent.start.sdk.jni.StartNativeManager
import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.StartVirtualLayout
import com.tencent.start.uicomponent.StopGameReceiver
import com.tencent.start.uicomponent.di2.KoinHolder
import com.tencent.start.uicomponent.di2.startModules
import com.tencent.start.uicomponent.element.StartRouletteElement
import com.tencent.start.uicomponent.layout.TouchPadLayout
import com.tencent.start.uicomponent.view.StartGuideView
import files.FileServer
import org.json.JSONObject
import portal.PortalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.koinApplication
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w800dp-h400dp-land")
class StartZennoRioPlayActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Set only inside playFromLaunch, so activity must not be read before that runs.
     */
    private lateinit var controller: ActivityController<StartZennoRioPlayActivity>
    /**
     * A getter, so activity always resolves through the current controller.
     */
    private val activity get() = controller.get()
    /**
     * Its url() is published as the "portal.url" property in setUp, and it is stopped in tearDown.
     */
    private val portal = PortalServer(60)
    private val files = FileServer()

    @Before
    fun setUp() {
        // Installs a fresh Koin application with startModules in KoinHolder; tearDown unloads the
        // same module list.
        KoinHolder.koinApplication = koinApplication {
            androidContext(app)
            modules(startModules)
        }
        // Tests start on Wi-Fi; netDelayAndReconnectBanners switches to cellular partway through.
        network(wifi = true)
        System.setProperty("portal.url", portal.url())
        System.setProperty("files.url", files.url())
    }

    /**
     * Marks both Wi-Fi and mobile as CONNECTED and available, but passes true as the last flag
     * only for the chosen type. With wifi = false, only TYPE_MOBILE gets it.
     */
    private fun network(wifi: Boolean) {
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        for (type in intArrayOf(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE)) {
            cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                wifi == (type == ConnectivityManager.TYPE_WIFI)))
        }
    }

    @After
    fun tearDown() {
        StartSDK.stopGame()
        StartSDK.unInit()
        KoinHolder.koinApplication.koin.unloadModules(listOf(startModules))
        System.clearProperty("portal.url")
        System.clearProperty("files.url")
        portal.stop()
        files.stop()
    }

    /**
     * Checks done roughly every 10 ms and idles the main looper in between, so posted UI work
     * runs. The deadline is wall-clock time, so work on real background threads also gets time.
     * The test fails with "timed out" once ms has passed.
     */
    private fun waitUntil(ms: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Runs the launch screen as the splash starts it and opens the play screen it hands over to. */
    private fun playFromLaunch(gameId: String = "200018", launchId: String = "200018",
                               cmdLine: String = "-start_userid 10001 -start_session s3ss10n") {
        // Puts the launch activity on top of the activity manager's task list before the launch
        // activity is built.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
            topActivity = ComponentName(app, StartZennoRioLaunchActivity::class.java)
        }))
        // launchId goes into the launch intent and gameId into the play intent;
        // aWebsiteRequestOpensTheUrl, for example, plays 200002 after launching 200018.
        val launch = Robolectric.buildActivity(StartZennoRioLaunchActivity::class.java, Intent(app, StartZennoRioLaunchActivity::class.java)
            .putExtra("gameId", launchId)
            .putExtra("cmdLine", cmdLine)).setup().get()
        var next: Intent? = null
        // The launch screen starts the next screen later, so its started intent is polled.
        waitUntil { next = shadowOf(launch).nextStartedActivity; next != null }
        // The play activity gets the launch screen's intent with gameId overwritten.
        controller = Robolectric.buildActivity(StartZennoRioPlayActivity::class.java, next!!.putExtra("gameId", gameId)).setup()
        val render = activity.findViewById<StartGameView>(R.id.game_view).render as TextureView
        // Robolectric supplies no real surface, so the TextureView's surface-available callback is
        // fired by hand at 1280x720.
        render.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1280, 720)
        waitUntil { activity.findViewById<View>(R.id.layout_game_launching).visibility == View.GONE }
    }

    /**
     * Wraps a status as start_msg_id 1 whose content is a JSON string holding statusId and
     * statusMsg; statusMsg is itself JSON text, which is why callers pass escaped JSON.
     */
    private fun status(id: Int, msg: String) {
        StartNativeManager.frameworkSendCmdData(JSONObject().put("start_msg_id", 1)
            .put("start_msg_content", JSONObject().put("statusId", id).put("statusMsg", msg).toString()).toString())
    }

    /**
     * Returns the current overlay, which is child 0 of virtual_layout, or null when no layout has
     * been added.
     */
    private fun overlay() = activity.findViewById<FrameLayout>(R.id.virtual_layout).getChildAt(0)

    /**
     * performClick calls the view directly and skips touch dispatch and hit testing; the touch
     * lambda below is used where that path matters.
     */
    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun theLaunchScreenHandsOverToTheGameAndASceneChangeSwapsItsControls() {
        playFromLaunch()
        assertTrue("the virtual pad is announced", ShadowLog.getLogsForTag("StartNative").any {
            it.msg.startsWith("input gamepad START_VIRTUAL_GAME_PAD in") })
        // No overlay may exist before the first status 202.
        assertNull("200018 has no controls before its first scene", overlay())
        // Status 202 carries scene_id, layout_id and extra_data; scene 1 with layout 2 is expected
        // to install a TouchPadLayout.
        status(202, "{\"scene_id\":1,\"layout_id\":2,\"extra_data\":\"\"}")
        waitUntil { overlay() is TouchPadLayout }
        val first = overlay() as StartVirtualLayout
        assertTrue(shown(R.id.virtual_layout) && first.findViewById<View>(R.id.button_a).visibility == View.VISIBLE)
        // Clearing the log makes last() below the line produced by this touch alone.
        ShadowLog.clear()
        first.findViewById<View>(R.id.button_a).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals("input gamepad START_VIRTUAL_GAME_PAD button=0 down=1", ShadowLog.getLogsForTag("StartNative").last().msg)
        // Here extra_data is JSON inside JSON, hence the double escaping; player_position "0" in
        // scene 2 should disable roulette index 2, as in the layout factory test.
        status(202, "{\"scene_id\":2,\"layout_id\":1,\"extra_data\":\"{\\\"player_position\\\":\\\"0\\\"}\"}")
        // Compares by identity: the scene change must install a new overlay, not reuse the first.
        waitUntil { overlay() !== first }
        assertEquals(2, overlay().findViewById<StartRouletteElement>(R.id.roulette_pass5).disabledIndex)
    }

    @Test
    fun sideMenuItemsWorkAndQuitReturnsTheResult() {
        // 200001 gives its side menu only 80 px
        playFromLaunch("200001", "200001", "AREA:1 SKEY:k ACCOUNT:42")
        // a finger at the view's centre on the screen
        val touch = { id: Int ->
            val view = activity.findViewById<View>(id)
            val at = IntArray(2).also { view.getLocationOnScreen(it) }
            for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                // Sends the events through the window's decor view rather than the view itself, so
                // hit testing decides which view receives them.
                activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
        touch(R.id.btn_menu)
        val menu = activity.findViewById<View>(R.id.side_menu)
        val at = IntArray(2).also { menu.getLocationOnScreen(it) }
        // The menu's full box on screen; getGlobalVisibleRect must return exactly this box, which
        // fails if a parent or the screen edge clips any part.
        val onScreen = android.graphics.Rect(at[0], at[1], at[0] + menu.width, at[1] + menu.height)
        val seen = android.graphics.Rect()
        val screen = android.graphics.Rect(0, 0, app.resources.displayMetrics.widthPixels, app.resources.displayMetrics.heightPixels)
        assertTrue("the whole menu lies on the screen: $onScreen", shown(R.id.side_menu) && screen.contains(onScreen) &&
            menu.getGlobalVisibleRect(seen) && seen == onScreen)
        val free = activity.findViewById<TextView>(R.id.text_free_time)
        // The free-time text is filled in later, so the test waits for it to be non-empty before
        // comparing.
        waitUntil { free.text.isNotEmpty() }
        assertEquals("1 h", free.text.toString())
        // Each label must be fully visible, and its text layout must fit within its height minus
        // padding, so no line is cut off.
        for (id in intArrayOf(R.id.text_free_time, R.id.text_paid_time, R.id.btn_pay, R.id.layout_graphic, R.id.check_virtual_layout,
                R.id.layout_virtual_keyboard, R.id.layout_help, R.id.layout_quit_game)) {
            val label = activity.findViewById<TextView>(id)
            assertTrue("\"${label.text}\" reads whole on the screen", label.getGlobalVisibleRect(seen) && seen.height() == label.height &&
                seen.width() == label.width && label.layout.height <= label.height - label.totalPaddingTop - label.totalPaddingBottom)
        }
        assertEquals("the minutes stand on one line each", 1, free.lineCount)
        touch(R.id.check_virtual_layout)
        assertFalse("controls off", shown(R.id.virtual_layout))
        touch(R.id.check_virtual_layout)
        assertTrue(shown(R.id.virtual_layout))
        // The keyboard item uses click; the soft keyboard must then show and the side menu close,
        // which is why btn_menu is clicked again before each later item.
        click(R.id.layout_virtual_keyboard)
        assertTrue("the keyboard shows", shadowOf(app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isSoftInputVisible)
        assertFalse(shown(R.id.side_menu))
        click(R.id.btn_menu)
        touch(R.id.layout_help)
        val guide = activity.findViewById<StartGuideView>(R.id.guide_view)
        // The guide must show its next button and an adapter with three pages.
        assertTrue("the guide shows its three videos", guide.isShown && guide.nextButton.isShown && guide.pager.adapter!!.count == 3)
        click(R.id.btn_menu)
        click(R.id.btn_pay)
        assertEquals(StartZennoRioWebActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        click(R.id.btn_menu)
        click(R.id.layout_graphic)
        val fps = activity.findViewById<ListView>(R.id.fps_list)
        // Picks item 1 in each list; a fresh StartCGSettings must then read 60 fps and 720, so the
        // choice has to be stored, not just kept in the view.
        fps.performItemClick(fps.getChildAt(1), 1, 1)
        val resolutions = activity.findViewById<ListView>(R.id.resolution_list)
        resolutions.performItemClick(resolutions.getChildAt(1), 1, 1)
        assertEquals(60, StartCGSettings().fps)
        assertEquals(720, StartCGSettings().resolution)
        click(R.id.btn_menu)
        touch(R.id.layout_quit_game)
        // the game starts again (status 37) just before the quit is confirmed
        ShadowLog.clear()
        // Between the quit tap and the confirm, status 37 is sent and the gamepad announcement is
        // awaited, before the dialog's "first_button" is pressed.
        status(37, "{}")
        waitUntil { ShadowLog.getLogsForTag("StartNative").any { it.msg.startsWith("input gamepad START_VIRTUAL_GAME_PAD in") } }
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithTag<View>("first_button").performClick()
        assertTrue(activity.isFinishing)
        // The quit comes soon after play starts, so EXIT_GAME_TIME_SHORT is expected, and the play
        // intent must carry FLAG_ACTIVITY_FORWARD_RESULT.
        assertEquals("a quit within 3 s of play", StartZennoRioPlayActivity.EXIT_GAME_TIME_SHORT, shadowOf(activity).resultCode)
        assertTrue("the result goes on to the splash", activity.intent.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT != 0)
    }

    @Test
    fun netDelayAndReconnectBanners() {
        playFromLaunch()
        // Status 35 is a stats report; its latency of 42 must be shown as "42 ms" in text_status.
        status(35, "{\"fps\":60,\"latency\":42,\"bitrate\":8000000,\"capture\":1,\"encode\":2,\"server_cache\":0," +
            "\"client_cache0\":0,\"client_cache1\":0,\"decode\":3,\"render\":4}")
        waitUntil { activity.findViewById<TextView>(R.id.text_status).text.toString() == "42 ms" }
        // Status 41 shows the reconnect tip with the reconnecting banner; the network is switched
        // to cellular before status 42, so the status icon must then show ui_cellular_good.
        status(41, "{}")
        waitUntil { shown(R.id.reconnect_tip) && shown(R.id.reconnecting_container) }
        network(wifi = false)
        status(42, "{}")
        waitUntil { shown(R.id.reconnected_container) }
        val icon = activity.findViewById<ImageView>(R.id.img_status).drawable as ColorDrawable
        assertEquals("back on cellular", app.getColor(R.color.ui_cellular_good), icon.color)
        // Moving the looper clock on by 2.1 s must hide the tip, so it is removed by a delayed
        // task no longer than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertFalse(shown(R.id.reconnect_tip))
    }

    @Test
    fun remainingTimeCountsDownAndNoTimeEndsTheGame() {
        playFromLaunch()
        // Status 203 with seconds 125 must show the time notice, formatted with the values 2 and
        // 4.
        status(203, "{\"seconds\":125}")
        waitUntil { shown(R.id.layout_game_time_notify) }
        assertEquals(app.getString(R.string.start_cloud_game_time_remain_notify, 2, 4),
            activity.findViewById<TextView>(R.id.text_game_time).text.toString())
        // Status 204 must set EXIT_CODE_5 and show the time-runs-out alert, whose first button
        // finishes the activity.
        status(204, "{}")
        waitUntil { shadowOf(activity).resultCode == StartZennoRioPlayActivity.EXIT_CODE_5 }
        val alert = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals(app.getString(R.string.start_cloud_game_exit_time_runs_out), alert.findViewWithTag<TextView>("message").text.toString())
        alert.findViewWithTag<View>("first_button").performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fiveMinutesInTheBackgroundEndTheGame() {
        playFromLaunch()
        // Pausing sends the activity to the background; the private backgroundTick field is set by
        // reflection.
        controller.pause()
        // the stay in the background is dated 301 s back; the timer's first check comes 30 s after the pause
        StartZennoRioPlayActivity::class.java.getDeclaredField("backgroundTick").apply { isAccessible = true }
            .setLong(activity, System.currentTimeMillis() - 301_000)
        // The 45 s limit leaves room beyond the first timer check.
        waitUntil(45_000) { shadowOf(activity).resultCode == StartZennoRioPlayActivity.EXIT_BACKGROUND_TIMEOUT }
        val alert = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals(app.getString(R.string.start_cloud_game_alert_game_background_exit), alert.findViewWithTag<TextView>("message").text.toString())
        alert.findViewWithTag<View>("first_button").performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anX51GamesPayButtonOpensThePayPageAndItsReturnReportsTheRecharge() {
        playFromLaunch("200002", "200002", "openId:a openKey:b area:1 xvip_lv:2")
        // The pay button starts the web activity for a result; that intent is replayed into a real
        // StartZennoRioWebActivity.
        click(R.id.btn_pay_time)
        val open = shadowOf(activity).nextStartedActivityForResult
        val web = Robolectric.buildActivity(StartZennoRioWebActivity::class.java, open.intent).setup().get()
        val payUrl = "https://portal.zennorio.example/act/#/x5/pay?gameid=200002"
        // The web view is child 0 of layout_web; it must load the pay URL, and the cookie for that
        // URL must be start_token set to the play intent's "token" extra.
        assertEquals(payUrl, shadowOf(web.findViewById<FrameLayout>(R.id.layout_web).getChildAt(0) as WebView).lastLoadedUrl)
        assertEquals("start_token=" + activity.intent.getStringExtra("token"), CookieManager.getInstance().getCookie(payUrl))
        web.findViewById<View>(R.id.btn_back).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(web.isFinishing)
        ShadowLog.clear()
        // The web activity's result code is fed back to the play activity, which must then log
        // "recharge completed".
        shadowOf(activity).receiveResult(open.intent, shadowOf(web).resultCode, null)
        assertTrue(ShadowLog.getLogsForTag("StartNative").any { it.msg == "recharge completed" })
    }

    @Test
    fun aWebsiteRequestOpensTheUrl() {
        playFromLaunch("200002")
        // Status 207 carries url_request with a url and a cookie object; the started intent must
        // carry the url as "url" and the cookie as a HashMap in "cookie".
        status(207, "{\"url_request\":{\"url\":\"https://shop.example/item\",\"cookie\":{\"sid\":\"42\"}}}")
        var web: Intent? = null
        waitUntil { web = shadowOf(activity).nextStartedActivity; web != null }
        assertEquals("https://shop.example/item", web!!.getStringExtra("url"))
        assertEquals(hashMapOf("sid" to "42"), web!!.getSerializableExtra("cookie"))
    }

    @Test
    fun theStopGameBroadcastEndsThePlay() {
        playFromLaunch()
        // A local broadcast of ACTION_STOP_GAME must finish play with EXIT_STOP_GAME.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(StopGameReceiver.ACTION_STOP_GAME))
        waitUntil { activity.isFinishing }
        assertEquals(StartZennoRioPlayActivity.EXIT_STOP_GAME, shadowOf(activity).resultCode)
    }
}
