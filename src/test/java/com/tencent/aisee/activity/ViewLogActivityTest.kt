/*
 * Robolectric tests for the log viewer screen, opened through the AiSee jump helpers. Each test
 * writes a log file into the cache directory and calls a jump helper, which starts the activity on
 * the application. open() then turns that started intent into a running activity. The tests check
 * that a plain log is shown from its end and that earlier lines are paged in once the scroll view
 * reaches the top. They also check that a zipped log is unpacked under the given id before it is
 * shown.
 */
package com.tencent.aisee.activity

import android.app.Application
import com.tencent.aisee.AiSee
import com.tencent.aisee.proguard.FileUtil
import com.tencent.aisee.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewLogActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Consumes the intent the jump helper started on the application, so it must follow a jump
     * call. setup() drives the activity through create, start and resume.
     */
    private fun open(): ViewLogActivity =
        Robolectric.buildActivity(ViewLogActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

    @Test
    fun showsTheLogPageByPageFromTheEnd() {
        ShadowBuild.setModel("Pixel 7 Pro")
        // Gives 250 numbered lines that mix non-ASCII and ASCII text, so a dropped, repeated or
        // reordered line changes the comparison.
        val lines = (1..250).map { "第${it}行 line $it" }
        val log = File(app.cacheDir, "app.log").apply { writeText(lines.joinToString("\n", postfix = "\n")) }
        AiSee.jumpToLogActivity(app, log.path)
        val screen = open()
        // Before this, a nonzero initAvailableIndex is the only sign the test waits on that the
        // first page has been read.
        waitFor { screen.initAvailableIndex != 0L }
        // The device model is expected with its spaces removed.
        assertTrue(screen.tvExtraInfo.text.contains("手机型号：Pixel7Pro\n"))
        // The first page holds the last 200 lines, 51 through 250. dropLast(1) removes the empty
        // piece that follows the file's trailing newline.
        assertEquals(lines.drop(50), screen.tvShowLogDetail.text.lines().dropLast(1))

        screen.contentScroll.scrollTo(0, 0)
        // More than 201 pieces means the remaining 50 lines have arrived: 250 lines plus the empty
        // tail gives 251.
        waitFor { screen.tvShowLogDetail.text.lines().size > 201 }
        assertEquals(lines, screen.tvShowLogDetail.text.lines().dropLast(1))

        // at the first line, scrolling to the top again adds nothing
        screen.contentScroll.scrollTo(0, 100)
        // Moving down first makes the return to zero a real change of scroll position rather than
        // a repeat of the current one.
        screen.contentScroll.scrollTo(0, 0)
        // Waiting until loading has stopped lets a wrongly repeated page show up as duplicated
        // lines.
        waitFor { !screen.isLoading }
        assertEquals(lines, screen.tvShowLogDetail.text.lines().dropLast(1))
    }

    @Test
    fun showsAZippedLogAfterUnzipping() {
        // The archive has one entry, and its text must come back unchanged, including the trailing
        // newline.
        val zip = File(app.cacheDir, "logs.zip")
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("client.log"))
            it.write("启动\n完成\n".toByteArray())
        }
        AiSee.jumpToLogActivityWithFid(app, zip.path, "fb7")
        val screen = open()
        waitFor { screen.initAvailableIndex != 0L }
        assertEquals("启动\n完成\n", screen.tvShowLogDetail.text.toString())
        // The unpacked log is kept in the log directory under the id passed to the jump, plus
        // ".log".
        assertTrue(File(FileUtil.getLogDirPath(app), "fb7.log").isFile)
    }
}
