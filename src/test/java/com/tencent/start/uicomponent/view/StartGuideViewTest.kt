/*
 * Runs a StartGuideView inside a Robolectric activity from start to end. It must refuse to show
 * with no videos, show once two videos are added and the pages are built, step through pages with
 * the next button, and hide on skip.
 */
package com.tencent.start.uicomponent.view

import android.app.Activity
import android.view.View
import com.tencent.start.uicomponent.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StartGuideViewTest {

    @Test
    fun showsItsVideosInPagesUntilSkipped() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val guide = StartGuideView(activity)
        activity.setContentView(guide)
        assertFalse("no videos, nothing to show", guide.showGuide(false, false))
        guide.addVideo(activity.cacheDir.path + "/tutorial1")
        guide.addVideo(activity.cacheDir.path + "/tutorial2")
        // The pages are built only after both videos are added, so the pager has two pages and the
        // first next click can reach index 1.
        guide.setupPages()
        assertTrue(guide.showGuide(true, true))
        assertEquals(View.VISIBLE, guide.visibility)
        guide.findViewById<View>(R.id.btn_next).performClick()
        assertEquals(1, guide.pager.currentItem)
        guide.findViewById<View>(R.id.btn_next).performClick()
        // A next click on the last page of two must go back to index 0, not stay on index 1.
        assertEquals(0, guide.pager.currentItem)
        guide.findViewById<View>(R.id.btn_skip).performClick()
        assertEquals(View.GONE, guide.visibility)
    }
}
