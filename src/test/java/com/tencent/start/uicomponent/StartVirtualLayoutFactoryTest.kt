/*
 * Checks, on an 800x400 dp landscape screen, that the virtual layout factory returns the expected
 * layout class for each game id and scene, and that every control in it is wired and placed
 * properly. Each overlay is put into the virtual_layout container of the real play-screen content
 * view. The main looper is then idled so that layout has run before any position is measured. A
 * recursive walk collects the views, and the controls among them must report to the layout itself
 * and must stay clear of the top-bar buttons. A second test drives TouchPadLayout's layout
 * switching and its player-position extra.
 */
package com.tencent.start.uicomponent

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tencent.start.uicomponent.element.StartArrow8Element
import com.tencent.start.uicomponent.element.StartButtonElement
import com.tencent.start.uicomponent.element.StartCustomKeyElement
import com.tencent.start.uicomponent.element.StartJoystickElement
import com.tencent.start.uicomponent.element.StartKeyboardKeyElement
import com.tencent.start.uicomponent.element.StartMouseKeyElement
import com.tencent.start.uicomponent.element.StartRouletteElement
import com.tencent.start.uicomponent.element.StartTouchPadElement
import com.tencent.start.uicomponent.layout.GamepadLayout
import com.tencent.start.uicomponent.layout.KeyboardMouseLayout
import com.tencent.start.uicomponent.layout.TouchPadLayout
import com.tencent.start.uicomponent.layout.X52VirtualLayout
import com.tencent.start.uicomponent.layout.ZennoRioLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "w800dp-h400dp-land")
class StartVirtualLayoutFactoryTest {
    /**
     * setup() resumes the activity before the play-screen layout is set; the container and the
     * top-bar buttons used for overlap checks come from this content view.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply {
        setContentView(R.layout.activity_start_cloud_game_play)
    }
    private val container = activity.findViewById<FrameLayout>(R.id.virtual_layout)

    /** Builds the overlay as the play screen does and puts it into its container. */
    private fun create(gameId: String, sceneId: Int, layoutId: Int = 0): StartVirtualLayout? =
        StartVirtualLayoutFactory.createLayout(activity, gameId, sceneId, layoutId)?.also {
            // Keeps only the newest overlay in the container, so each scene is checked on its own.
            container.removeAllViews()
            container.addView(it)
            // Idling runs the pending layout passes, so the widths and window positions that place
            // reads are filled in.
            shadowOf(Looper.getMainLooper()).idle()
        }

    /**
     * Lists descendants depth first; a nested group adds its own children and then itself. A
     * StartRouletteElement is kept as one leaf, so its inner views are never listed.
     */
    private fun elements(group: ViewGroup): List<View> = (0 until group.childCount).flatMap {
        val child = group.getChildAt(it)
        if (child is ViewGroup && child !is StartRouletteElement) elements(child) + child else listOf(child)
    }

    /**
     * Gives bounds relative to the window, from getLocationInWindow plus the measured size; the
     * bar and the controls both use it, so their rectangles share one origin.
     */
    private fun place(view: View) = IntArray(2).let { view.getLocationInWindow(it); Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }

    /**
     * Returns the listener field of each known control type, or Unit for any other view. Because
     * Unit, not null, marks a non-control, a control whose listener is still null stays in the
     * list and then fails the sameness check.
     */
    private fun listenerOf(view: View): Any? = when (view) {
        is StartButtonElement -> view.eventListener
        is StartJoystickElement -> view.listener
        is StartArrow8Element -> view.eventListener
        is StartCustomKeyElement -> view.listener
        is StartKeyboardKeyElement -> view.listener
        is StartMouseKeyElement -> view.listener
        is StartTouchPadElement -> view.eventListener
        is StartRouletteElement -> view.eventListener
        else -> Unit
    }

    @Test
    fun eachGameGetsItsClassAndEveryScenesControlsWired() {
        // Maps each game id to its expected class and the scenes to try; ranges are inclusive, so
        // 200001 is checked for scenes 1 to 16, and 0..0 checks scene 0 alone.
        val scenes = mapOf(
            "200002" to (KeyboardMouseLayout::class.java to 1..10),
            "200001" to (X52VirtualLayout::class.java to 1..16),
            "200018" to (TouchPadLayout::class.java to 1..3),
            "699999" to (ZennoRioLayout::class.java to 0..0),
            "100000" to (GamepadLayout::class.java to 0..0))
        for ((gameId, classAndScenes) in scenes) {
            for (sceneId in classAndScenes.second) {
                val layout = create(gameId, sceneId)!!
                assertSame(classAndScenes.first, layout.javaClass)
                assertTrue(layout.findViewById<View>(R.id.layout_mid) is ViewGroup)
                // Treats every descendant with a listener slot as a control; each scene needs more
                // than four.
                val controls = elements(layout).filter { listenerOf(it) != Unit }
                assertTrue("$gameId/$sceneId has controls", controls.size > 4)
                controls.forEach { assertSame("$gameId/$sceneId $it", layout, listenerOf(it)) }
                val bar = listOf(R.id.btn_menu, R.id.btn_pay_time, R.id.btn_feedback).map { place(activity.findViewById(it)) }
                // Touch pads are left out of the overlap check against the three top-bar buttons.
                controls.filter { it !is StartTouchPadElement }.forEach { control ->
                    assertTrue("$gameId/$sceneId $control lies under the top bar", bar.none { Rect.intersects(it, place(control)) })
                }
            }
        }
        // The gamepad overlay must hold exactly two joysticks, tagged "L" then "R" in walk order.
        val sticks = elements(create("100000", 0)!!).filterIsInstance<StartJoystickElement>()
        assertEquals(listOf("L", "R"), sticks.map { it.tag })
        // When create returns null it skips the also block, so the container keeps the previous
        // overlay.
        assertNull("a scene without a layout gives no overlay", create("100000", 1))
        assertNull(create("200018", 0))
    }

    @Test
    fun touchPadLayoutShowsTheControlsOfEachLayoutAndDisablesThePlayersBlock() {
        // Scene 2 with layout id 1 starts with button_b and stick_r_offence shown and with
        // button_a_roulette and key_enter hidden.
        val layout = create("200018", 2, 1)!!
        fun visible(id: Int) = layout.findViewById<View>(id).visibility == View.VISIBLE
        assertTrue(visible(R.id.button_b) && visible(R.id.stick_r_offence))
        assertTrue(!visible(R.id.button_a_roulette) && !visible(R.id.key_enter))
        // changeLayout switches the visible set on the same view: layout 6 shows key_enter and
        // hides button_b, and layout 7 hides key_enter as well.
        layout.changeLayout(6)
        assertTrue(visible(R.id.key_enter) && !visible(R.id.button_b))
        layout.changeLayout(7)
        assertTrue("an unknown layout hides all", !visible(R.id.key_enter))

        // The extra is a JSON string; player_position "0" is expected to disable index 2 of both
        // five-way roulettes in scene 2.
        layout.updateExtra("{\"player_position\":\"0\"}")
        assertEquals(2, layout.findViewById<StartRouletteElement>(R.id.roulette_pass5).disabledIndex)
        assertEquals(2, layout.findViewById<StartRouletteElement>(R.id.roulette_block5).disabledIndex)
        val scene3 = create("200018", 3, 4)!!
        assertTrue(scene3.findViewById<View>(R.id.button_a_roulette).visibility == View.VISIBLE)
        scene3.updateExtra("{\"player_position\":\"1\"}")
        assertEquals(0, scene3.findViewById<StartRouletteElement>(R.id.roulette_pass3).disabledIndex)
        // Position "7" is expected to leave the index 0 set by position "1" in place.
        scene3.updateExtra("{\"player_position\":\"7\"}")
        assertEquals("a bad position changes nothing", 0, scene3.findViewById<StartRouletteElement>(R.id.roulette_pass3).disabledIndex)
    }
}
