/*
 * Checks that a touch pad adds up sub-pixel drags into whole cursor moves instead of losing them.
 */
package com.tencent.start.uicomponent.element

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StartTouchPadElementTest {

    @Test
    fun slowDragsAddUpToCursorMoves() {
        val pad = StartTouchPadElement(Robolectric.buildActivity(Activity::class.java).setup().get())
        var movedX = 0
        pad.setEventListener(object : StartTouchPadElement.StartTouchPadListener {
            override fun onTouchPadMouseMove(view: StartTouchPadElement, deltaX: Int, deltaY: Int) { movedX += deltaX }
            override fun onTouchPadMouseKey(view: StartTouchPadElement, btnCode: Int, pressDeltaX: Int, pressDeltaY: Int, btnPressed: Boolean) {}
        })
        val t = SystemClock.uptimeMillis()
        // The finger goes down at (10, 10), and each move comes 1 ms after the previous one.
        pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        for (i in 1..5) {
            // Five steps of 0.6 px reach 3.0 px in total; rounding each step alone would give 5
            // and truncating it would give 0, so a total of 3 shows that fractions carry over.
            pad.onTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10f + 0.6f * i, 10f, 0))
        }
        assertEquals(3, movedX)
    }
}
