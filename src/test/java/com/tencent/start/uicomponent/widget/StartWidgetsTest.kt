/*
 * Loads the cloud-game play screen's layout into a Robolectric activity and checks three of its
 * widgets: how the network-delay readout grades a delay, when the reconnect banner hides itself,
 * and how the side menu handles back.
 */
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
    /**
     * This is a property initializer, and JUnit makes a new test instance for each method, so each
     * test gets its own activity and layout.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply {
        setContentView(R.layout.activity_start_cloud_game_play)
    }

    /** The widget as the play screen's layout holds it. */
    private fun <T : View> show(id: Int): T = activity.findViewById<T>(id).also {
        // Idling the main looper runs any work the layout posted before the caller uses the
        // widget.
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
        // The mode changes before the next delays are set, so 300 and 5000 are graded as cellular
        // and the icon colour checked below is the cellular one.
        widget.setNetMode(StartNetStatusWidget.NET_MODE_CELLULAR)
        widget.setNetDelay(300)
        assertEquals(StartNetStatusWidget.MID, widget.netLevel)
        // 5000 ms is more than the readout can show, so the text stays at "999 ms" while the level
        // is still BAD.
        widget.setNetDelay(5000)
        assertEquals("999 ms", text.text.toString())
        assertEquals(StartNetStatusWidget.BAD, widget.netLevel)
        assertEquals(ContextCompat.getColor(activity, R.color.start_cloud_game_red), text.currentTextColor)
        val icon = widget.findViewById<ImageView>(R.id.img_status).drawable as ColorDrawable
        assertEquals(ContextCompat.getColor(activity, R.color.ui_cellular_bad), icon.color)
    }

    @Test
    fun reconnectedBannerHidesAfterTwoSecondsButNotANewReconnectingOne() {
        val widget = show<StartReconStatusWidget>(R.id.reconnect_tip)
        val looper = shadowOf(Looper.getMainLooper())
        widget.showReconnected()
        assertEquals(View.VISIBLE, widget.findViewById<View>(R.id.reconnected_container).visibility)
        // 2100 ms of looper time passes the two-second hide delay with 100 ms to spare.
        looper.idleFor(Duration.ofMillis(2100))
        assertEquals(View.GONE, widget.visibility)

        widget.showReconnected()
        looper.idleFor(Duration.ofMillis(1000))
        // The reconnecting banner comes at 1000 ms, before the first banner's 2000 ms hide. Idling
        // 1500 more reaches 2500 ms, past that hide time, so the widget must still be visible and
        // showing the reconnecting view.
        widget.showReconnecting()
        looper.idleFor(Duration.ofMillis(1500))
        assertEquals(View.VISIBLE, widget.visibility)
        assertEquals(View.VISIBLE, widget.findViewById<View>(R.id.reconnecting_container).visibility)
    }

    @Test
    fun sideMenuBackLeavesTheSubMenuThenSlidesTheMenuOut() {
        val menu = show<StartSideMenuWidget>(R.id.side_menu)
        // Opening the graphic sub-menu adds a second back level. The first doBack returns to the
        // main menu and the second hides the whole menu.
        menu.show(true)
        menu.findViewById<View>(R.id.layout_graphic).performClick()
        assertEquals(View.VISIBLE, menu.subMenu.visibility)
        assertTrue(menu.doBack())
        assertEquals(View.VISIBLE, menu.mainMenu.visibility)
        assertTrue(menu.doBack())
        assertEquals(View.GONE, menu.visibility)
        assertNotNull("slide-out runs", menu.animation)
        // Once the menu is hidden, doBack must report that it did not handle back.
        assertFalse(menu.doBack())
    }
}
