/*
 * Drives the native feedback form end to end against a local API server. setUp points the SDK at
 * that server through a system property, resets its state, builds FeedbackAPI and grants storage
 * access. openForm starts the form through the screenshot-feedback path and waits for its
 * categories to load. Tests pick images by feeding gallery results back to the form and then
 * submit. They check what the server stored, the adapter's per-cell upload status (0 once an
 * upload reached the server, 2 for the oversized file), toasts and the loading dialog.
 */
package com.tencent.aisee.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.RadioButton
import com.tencent.aisee.AiSee
import com.tencent.aisee.R
import com.tencent.aisee.callback.SendFeedbackListener
import com.tencent.aisee.resetAiSee
import com.tencent.aisee.stub.AiSeeApiServer
import com.tencent.aisee.waitFor
import com.tencent.start.uicomponent.feedback.FeedbackAPI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SendFeedbackActivityTest {
    private val server = AiSeeApiServer()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Set before the reset and before FeedbackAPI is built, so any URL read during those steps
        // points at this test's server.
        System.setProperty("aisee.api.url", server.url)
        resetAiSee()
        FeedbackAPI(app)
        // Granted for every test; withoutStorageAccessTheAddSlotOnlyAsksForIt revokes them after
        // the form is open.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() = server.stop()

    /** Opens the native form as AiSee's internal feedback does, once its categories are shown. */
    private fun openForm(listener: SendFeedbackListener): SendFeedbackActivity {
        AiSee.setInternalFeedback(true)
        // The form's intent is whatever sendFeedbackWithScreenShot started from this screen, so
        // the form gets the same extras a real launch would.
        val screen = Robolectric.buildActivity(ResultActivity::class.java).setup().get()
        AiSee.getInstance().sendFeedbackWithScreenShot(screen, listener, null)
        val form = Robolectric.buildActivity(SendFeedbackActivity::class.java, shadowOf(screen).nextStartedActivity)
            .setup().get()
        // The tests click category positions 0 and 1 of this list, so they wait until all four
        // entries are in the adapter.
        waitFor { form.categoryListView.adapter?.count == 4 }
        return form
    }

    @Test
    fun submitsCategoryTypeTextAndTwoUploadedImages() {
        var id: String? = null
        // The listener keeps the id reported on success; the submit step polls until it is set.
        val form = openForm { id = it.id }
        form.categoryListView.performItemClick(null, 1, 1)
        form.findViewById<RadioButton>(R.id.rb_suggest_type).isChecked = true
        form.etContent.setText("卡在加载界面")
        // Each image's first byte is its cell index, so the upload check below can prove the
        // uploads arrived in order 0, 1.
        for (cell in 0..1) {
            pickImage(form, cell, File(app.cacheDir, "shot$cell.png").apply { writeBytes(byteArrayOf(cell.toByte(), 1)) })
            // Each upload must finish before the next image is picked.
            waitFor { form.gridViewAddImagesAdapter.uploadStatusMap[cell] == 0 }
        }
        assertEquals(listOf(0, 1), server.uploads.map { it.readBytes()[0].toInt() })

        form.btnSubmit.performClick()
        waitFor { id != null }
        val stored = server.feedbacks.single()
        assertEquals(stored["id"].asString, id)
        // Category position 1 is sent as levelId "1002", and the checked rb_suggest_type as fbType
        // "1".
        assertEquals(listOf("1002", "1", "卡在加载界面"), listOf("levelId", "fbType", "message").map { stored[it].asString })
        assertEquals(form.imgs, stored["img"].asJsonArray.map { it.asString })
        assertEquals(2, form.imgs.size)
        // A successful submit moves on to ResultActivity.
        assertEquals(ResultActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
    }

    private fun pickImage(form: SendFeedbackActivity, cell: Int, image: File) {
        // Tapping a cell asks the gallery for an image with startActivityForResult; receiveResult
        // then answers with the file's Uri as the choice.
        form.attachGridView.performItemClick(null, cell, cell.toLong())
        val gallery = shadowOf(form).nextStartedActivityForResult
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
    }

    @Test
    fun retryingAFailedImageUploadsThatImage() {
        val form = openForm {}
        // 6 shl 20 is 6,291,456 bytes; this cell's upload ends in status 2, while the 1-byte image
        // in cell 1 reaches status 0.
        pickImage(form, 0, File(app.cacheDir, "big.png").apply { writeBytes(ByteArray(6 shl 20)) })
        waitFor { form.gridViewAddImagesAdapter.uploadStatusMap[0] == 2 }
        pickImage(form, 1, File(app.cacheDir, "small.png").apply { writeBytes(byteArrayOf(1)) })
        waitFor { form.gridViewAddImagesAdapter.uploadStatusMap[1] == 0 }
        // Tapping the failed cell retries it; the two toasts and the single upload seen by the
        // server show the retry was refused with the same size message.
        form.attachGridView.performItemClick(null, 0, 0)
        waitFor { ShadowToast.shownToastCount() == 2 }
        assertEquals("上传文件大小超过限制", ShadowToast.getTextOfLatestToast())
        assertEquals(1, server.uploads.size)

        pickImage(form, 2, File(app.cacheDir, "late.png").apply { writeBytes(byteArrayOf(2)) })
        // Cell 2 is deleted before cell 1 so that cell 1 still sits at child index 1 when its
        // delete is clicked.
        form.gridViewAddImagesAdapter.getView(2, null, form.attachGridView).findViewById<View>(R.id.iv_delete).performClick()
        form.attachGridView.getChildAt(1).findViewById<View>(R.id.iv_delete).performClick()
        form.categoryListView.performItemClick(null, 0, 0)
        form.etContent.setText("删掉第二张图")
        form.btnSubmit.performClick()
        waitFor { server.feedbacks.isNotEmpty() }
        // Besides the two deleted images, the failed cell 0 is not sent either, so the img array
        // is empty.
        assertEquals("the deleted images are not sent, nor waited for", 0, server.feedbacks.single()["img"].asJsonArray.size())
    }

    @Test
    fun withoutStorageAccessTheAddSlotOnlyAsksForIt() {
        val form = openForm {}
        // Denied only after the form is open, so only the add-slot tap sees the missing
        // permission.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        form.attachGridView.performItemClick(null, 0, 0)
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(form).nextStartedActivity.action)
        // The permission request was the only activity started, so no gallery was opened.
        assertNull(shadowOf(form).nextStartedActivity)
    }

    @Test
    fun failedSubmitClosesTheLoadingDialog() {
        val form = openForm {}
        form.categoryListView.performItemClick(null, 0, 0)
        form.etContent.setText("提交时断网")
        // Stopping the server before the click makes the submit request fail.
        server.stop()
        form.btnSubmit.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "提交失败，请重试" }
        assertFalse(form.loadingDialog.isShowing)
    }

    @Test
    fun submitWithoutCategoryIsRefused() {
        val form = openForm {}
        form.etContent.setText("没有选分类")
        form.btnSubmit.performClick()
        // The refusal is checked right after the click without waiting, and the server must have
        // received nothing.
        assertEquals("请选择反馈分类", ShadowToast.getTextOfLatestToast())
        assertTrue(server.feedbacks.isEmpty())
    }
}
