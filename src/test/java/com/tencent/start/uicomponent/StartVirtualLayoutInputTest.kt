/*
 * Builds virtual control layouts with StartVirtualLayoutFactory inside an 800x400dp landscape
 * activity. It touches their controls with synthetic MotionEvents and compares the "input" lines
 * logged under the StartNative tag. create swaps the layout into virtual_layout, idles the main
 * looper so views have sizes, and clears the log so only later touches are compared. touch sends a
 * down, any moves and an up, all with one timestamp, then lets 100 ms of main-looper time pass.
 * Each test reads the log only after its touches have been played this way.
 */
package com.tencent.start.uicomponent

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.tencent.start.uicomponent.element.StartJoystickElement
import com.tencent.start.uicomponent.element.StartMouseKeyElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Touches on the controls of each game class, checked where the engine stand-in logs its input. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "w800dp-h400dp-land")
class StartVirtualLayoutInputTest {
    /**
     * The content view is set once per test instance; each create call replaces only the children
     * of virtual_layout.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply {
        setContentView(R.layout.activity_start_cloud_game_play)
    }
    private val pad = "input gamepad START_VIRTUAL_GAME_PAD"

    private fun create(gameId: String, sceneId: Int, layoutId: Int = 0): StartVirtualLayout =
        StartVirtualLayoutFactory.createLayout(activity, gameId, sceneId, layoutId)!!.also {
            activity.findViewById<FrameLayout>(R.id.virtual_layout).apply { removeAllViews(); addView(it) }
            // The stick and roulette touches use view widths and heights, which are only set after
            // this layout pass.
            shadowOf(Looper.getMainLooper()).idle()
            ShadowLog.clear()
        }

    private fun touch(view: View, vararg points: Pair<Float, Float>) {
        val t = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y, 0))
        }
        val (x, y) = points.last()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
        // Lets main-looper tasks posted with up to 100 ms of delay run before the log is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun withText(group: ViewGroup, text: String): View =
        ArrayList<View>().also { group.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }[0]

    private fun engineInput() = ShadowLog.getLogsForTag("StartNative").map { it.msg }.filter { it.startsWith("input") }

    @Test
    fun aTouchOnEachKindOfControlReachesTheEngine() {
        var layout = create("100000", 0)
        touch(layout.findViewById(R.id.button_a), 10f to 10f)
        touch(layout.findViewById(R.id.button_lt), 10f to 10f)
        val stick = layout.findViewById<View>(R.id.stick_l)
        // Moving from the centre to the right edge logs x=1.00, and the lift logs a return to
        // 0.00.
        touch(stick, stick.width / 2f to stick.height / 2f, stick.width.toFloat() to stick.height / 2f)
        assertEquals(listOf("$pad button=0 down=1", "$pad button=0 down=0", "$pad trigger=18 value=1.00",
                "$pad trigger=18 value=0.00", "$pad axis=16 x=1.00 y=-0.00", "$pad axis=16 x=0.00 y=-0.00"), engineInput())
        ShadowLog.clear()
        // This drag ends back at the centre before the lift, so a zero line is logged for the move
        // and another for the lift.
        touch(stick, stick.width / 2f to stick.height / 2f, stick.width.toFloat() to stick.height / 2f, stick.width / 2f to stick.height / 2f)
        assertEquals("back at the centre before the lift", listOf("$pad axis=16 x=1.00 y=-0.00", "$pad axis=16 x=0.00 y=-0.00",
                "$pad axis=16 x=0.00 y=-0.00"), engineInput())
        val unsized = StartJoystickElement(activity).apply { measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED) }
        // Measured with UNSPECIFIED on both axes, the stick reports 350 by 350.
        assertEquals("a stick given no size keeps its whole pad", 350 to 350, unsized.measuredWidth to unsized.measuredHeight)

        layout = create("200002", 1)
        touch(layout.findViewById(R.id.key_space), 10f to 10f)
        touch(withText(layout, "L"), 10f to 10f)
        // The pad logs only relative deltas: (10,10) to (20.5,15) moves 10.5 and logs dx=10 dy=5,
        // then to (30,15) moves 9.5 and also logs dx=10, so the half pixel is not simply dropped.
        touch(layout.findViewById(R.id.touch_pad), 10f to 10f, 20.5f to 15f, 30f to 15f)
        assertEquals(listOf("input keyboard key=0x20 location=0 down=1 modifiers=0", "input keyboard key=0x20 location=0 down=0 modifiers=0",
                "input mouse button=1 down=1 x=-1 y=-1 delayed=0", "input mouse button=1 down=0 x=-1 y=-1 delayed=0",
                "input mouse delta dx=10 dy=5 delayed=0", "input mouse delta dx=10 dy=0 delayed=0"), engineInput())
        // The two mouse button=1 lines come from the "L" key, which is a mouse-key element.
        assertTrue(withText(layout, "L") is StartMouseKeyElement)
    }

    @Test
    fun aRoulettePickSendsTheChosenBlocksButton() {
        val button = create("200018", 2, 2).findViewById<View>(R.id.button_a_roulette)
        val c = button.width / 2f
        // The press alone sends button 4; dragging 60 px right from the centre picks the block
        // that sends button 1. Both are held until the lift and released in the order they were
        // pressed.
        touch(button, c to c, c + 60f to c)
        assertEquals(listOf("$pad button=4 down=1", "$pad button=1 down=1", "$pad button=4 down=0", "$pad button=1 down=0"), engineInput())
        // The button stays disabled even after touch has idled the looper for 100 ms.
        assertFalse("resting after a pick", button.isEnabled)
    }

    @Test
    fun zennoRioFightModeShowsItsKeysAndTheCorrectionAsksFirst() {
        val layout = create("699999", 0)
        // Tapping "Fight" shows the fighting group and the touch pad, hides key_signal_mouse_r and
        // logs the hint pulse below.
        touch(withText(layout, "Fight"), 10f to 10f)
        assertEquals(View.VISIBLE, layout.findViewById<View>(R.id.group_fighting).visibility)
        assertEquals(View.VISIBLE, layout.findViewById<View>(R.id.touch_pad).visibility)
        assertEquals(View.INVISIBLE, layout.findViewById<View>(R.id.key_signal_mouse_r).visibility)
        val hints = listOf("input keyboard key=0x10 location=1 down=1 modifiers=0", "input keyboard key=0x71 location=0 down=1 modifiers=0",
                "input keyboard key=0x71 location=0 down=0 modifiers=0", "input keyboard key=0x10 location=1 down=0 modifiers=0")
        assertEquals("shift and F2 pulse the key hints", hints, engineInput())

        touch(withText(layout, "Fix"), 10f to 10f)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog's message view is found by its tag and must hold this game's alert string
        // resource.
        val message = dialog.window!!.decorView.findViewWithTag<TextView>("message")
        assertEquals(activity.getString(R.string.start_cloud_game_699999_alert_message), message.text.toString())
        // Cleared so that only the input caused by confirming the dialog is compared.
        ShadowLog.clear()
        dialog.window!!.decorView.findViewWithTag<View>("first_button").performClick()
        // The confirm click closes the dialog, and the idle lets its posted key pulses run before
        // the log is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertFalse(dialog.isShowing)
        assertEquals("the confirmation pulses the key hints", hints, engineInput())
    }
}
