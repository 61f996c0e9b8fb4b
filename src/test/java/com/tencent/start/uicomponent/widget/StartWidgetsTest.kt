package com.tencent.start.uicomponent.widget

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.start.uicomponent.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StartWidgetsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply {
        setContentView(R.layout.activity_start_cloud_game_play)
    }

    /** The widget as the play screen's layout holds it. */
    private fun <T : View> show(id: Int): T = activity.findViewById<T>(id).also {
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun netStatusShowsTheDelayGradedByItsThresholds() {
        val widget = show<StartNetStatusWidget>(R.id.net_status)
        val text = widget.findViewById<TextView>(R.id.text_status)
        widget.setNetDelay(50)
        assertEquals("50 ms", text.text.toString())
        assertEquals(StartNetStatusWidget.GOOD, widget.netLevel)
        assertEquals(ContextCompat.getColor(activity, R.color.start_cloud_game_green), text.currentTextColor)
        widget.setNetMode(StartNetStatusWidget.NET_MODE_CELLULAR)
        widget.setNetDelay(300)
        assertEquals(StartNetStatusWidget.MID, widget.netLevel)
        widget.setNetDelay(5000)
        assertEquals("999 ms", text.text.toString())
        assertEquals(StartNetStatusWidget.BAD, widget.netLevel)
        assertEquals(ContextCompat.getColor(activity, R.color.start_cloud_game_red), text.currentTextColor)
        val icon = widget.findViewById<ImageView>(R.id.img_status).drawable as ColorDrawable
        assertEquals(ContextCompat.getColor(activity, R.color.ui_cellular_bad), icon.color)
        widget.setNetLoading(true)
        assertEquals("Connecting…", text.text.toString())
        widget.setNetLoading(false)
        assertEquals("999 ms", text.text.toString())
    }

    @Test
    fun reconnectedBannerHidesAfterTwoSecondsButNotANewReconnectingOne() {
        val widget = show<StartReconStatusWidget>(R.id.reconnect_tip)
        val looper = shadowOf(Looper.getMainLooper())
        widget.showReconnected()
        assertEquals(View.VISIBLE, widget.findViewById<View>(R.id.reconnected_container).visibility)
        looper.idleFor(Duration.ofMillis(2100))
        assertEquals(View.GONE, widget.visibility)

        widget.showReconnected()
        looper.idleFor(Duration.ofMillis(1000))
        widget.showReconnecting()
        looper.idleFor(Duration.ofMillis(1500))
        assertEquals(View.VISIBLE, widget.visibility)
        assertEquals(View.VISIBLE, widget.findViewById<View>(R.id.reconnecting_container).visibility)
    }

    @Test
    fun sideMenuOpensClosesAndItsItemsCallTheListener() {
        val calls = mutableListOf<String>()
        val menu = show<StartSideMenuWidget>(R.id.side_menu)
        menu.setListener(object : StartSideMenuWidget.StartSideMenuListener {
            override fun onMenuItem(itemType: Int, enabled: Boolean) { calls.add("item $itemType $enabled") }
            override fun onChangeResolution(width: Int, height: Int) { calls.add("resolution ${width}x$height") }
            override fun onLongPressSettings() { calls.add("long press") }
            override fun onChangeFps(fps: Int) { calls.add("fps $fps") }
        })
        menu.addResolution(1920, 1080, true)
        menu.addResolution(1280, 720)
        menu.addFps(30)
        menu.addFps(60, true)
        menu.show(true)
        assertEquals(View.VISIBLE, menu.visibility)
        for (id in intArrayOf(R.id.check_virtual_layout, R.id.layout_virtual_keyboard, R.id.layout_help,
                R.id.layout_quit_game, R.id.btn_pay)) {
            menu.findViewById<View>(id).performClick()
        }
        menu.findViewById<View>(R.id.layout_graphic).performClick()
        assertEquals(View.VISIBLE, menu.subMenu.visibility)
        shadowOf(Looper.getMainLooper()).idle()
        menu.resolutionList.performItemClick(menu.resolutionList.getChildAt(1), 1, 1)
        menu.fpsList.performItemClick(menu.fpsList.getChildAt(0), 0, 0)
        assertEquals(listOf("item 0 false", "item 1 false", "item 2 false", "item 3 false", "item 4 false",
                "resolution 1280x720", "fps 30"), calls)

        assertTrue(menu.doBack())
        assertEquals(View.VISIBLE, menu.mainMenu.visibility)
        assertTrue(menu.doBack())
        assertEquals(View.GONE, menu.visibility)
        assertNotNull("slide-out runs", menu.animation)
        assertFalse(menu.doBack())
    }

    @Test
    fun loadingWidgetShowsTheWaitingPositionUntilStopped() {
        val widget = show<StartLoadingWidget>(R.id.game_launching_progress_wait)
        widget.setWaitPosition(3)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Queue position 3", widget.text.toString())
        assertTrue(widget.updatePositionThread!!.isAlive)
        val thread = widget.updatePositionThread!!
        widget.stopUpdatePositionThread()
        thread.join(1000)
        assertFalse(thread.isAlive)
        assertNull(widget.updatePositionThread)
        widget.setWaitPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Loading game…", widget.text.toString())
    }
}
