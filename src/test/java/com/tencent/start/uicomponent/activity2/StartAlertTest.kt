/*
 * Checks the startAlert extension on an Activity. It shows a dialog whose parts are found by tag,
 * runs the handler of the pressed button, and then closes the dialog. With no sub-message passed,
 * the "sub_message" view stays hidden.
 */
package com.tencent.start.uicomponent.activity2

import android.app.Activity
import android.app.Application
import android.widget.Button
import android.widget.TextView
import com.tencent.start.uicomponent.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartAlertTest {
    @Test
    fun anAlertShowsItsTextsAndRunsTheButtonPressed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Sets the alert theme before the dialog is built.
        activity.setTheme(R.style.Start_ZennoRio_AlertDialog)
        var pressed = ""
        // Takes the message, then the two button labels; the block registers one handler per
        // button.
        activity.startAlert("Quit the game?", R.string.start_cloud_game_ok, R.string.start_cloud_game_cancel) {
            onFirstButton { pressed = "ok" }
            onSecondButton { pressed = "cancel" }
        }
        val dialog = ShadowDialog.getLatestDialog()
        val root = dialog.window!!.decorView
        assertEquals("Quit the game?", root.findViewWithTag<TextView>("message").text.toString())
        root.findViewWithTag<Button>("second_button").performClick()
        assertEquals("cancel", pressed)
        assertFalse(dialog.isShowing)
        assertTrue(root.findViewWithTag<TextView>("sub_message").visibility != android.view.View.VISIBLE)
    }
}
