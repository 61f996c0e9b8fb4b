/*
 * Robolectric tests for the in-app web screen. Each test starts it the way a game's pay action
 * does, with a cookie map carrying the session token plus optional url and userId extras. setUp
 * builds a fresh Koin application with startModules, and tearDown unloads those modules. The tests
 * cover how the WebViewClient handles a subresource error, a main-page error and the link on the
 * bundled error page. They also cover the feedback button and closing when no url is given.
 */
package com.tencent.start.uicomponent.activity

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import com.tencent.aisee.activity.FeedbackActivity
import com.tencent.aisee.resetAiSee
import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.di2.KoinHolder
import com.tencent.start.uicomponent.di2.startModules
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartZennoRioWebActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val url = "https://portal.zennorio.example/act/#/x5/pay?gameid=200002"

    @Before
    fun setUp() {
        resetAiSee()
        KoinHolder.koinApplication = koinApplication {
            androidContext(app)
            modules(startModules)
        }
    }

    @After
    fun tearDown() {
        KoinHolder.koinApplication.koin.unloadModules(listOf(startModules))
    }

    /** Opens the web screen as a game's pay action does. */
    private fun open(vararg extras: Pair<String, String>): StartZennoRioWebActivity {
        // The cookie extra is always present. Tests choose whether to add url and userId.
        val intent = Intent(app, StartZennoRioWebActivity::class.java).putExtra("cookie", hashMapOf("start_token" to "s3ss10n"))
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(StartZennoRioWebActivity::class.java, intent).setup().get()
    }

    /** A request for a part of the page, such as an image. */
    private fun subresource(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun aLoadErrorShowsTheErrorPageWhoseLinkReloads() {
        // The web view is taken as the first child of layout_web rather than by id.
        val view = open("url" to url, "userId" to "10001").findViewById<FrameLayout>(R.id.layout_web).getChildAt(0) as WebView
        val client = shadowOf(view).webViewClient
        // a missing image of the page leaves the page in place
        client.onReceivedHttpError(view, subresource("https://portal.zennorio.example/act/icon.png"), null)
        assertEquals(url, shadowOf(view).lastLoadedUrl)
        // With a null request, the error is treated as a page error, and the bundled error page
        // asset is loaded.
        client.onReceivedHttpError(view, null, null)
        assertEquals("file:///android_asset/error_handle.html", shadowOf(view).lastLoadedUrl)
        val page = app.assets.open("error_handle.html").reader().readText()
        // Takes the first start-js link from the asset itself, so the test keeps working if the
        // page's link changes.
        val link = Regex("href=\"(start-js://[^\"]*)\"").find(page)!!.groupValues[1]
        // Returning true means the client handles the link itself. It is expected to reload the
        // original page URL.
        assertTrue(client.shouldOverrideUrlLoading(view, link))
        assertEquals(url, shadowOf(view).lastLoadedUrl)
    }

    @Test
    fun theFeedbackButtonOpensFeedback() {
        val web = open("url" to url, "userId" to "10001")
        web.findViewById<View>(R.id.btn_feedback).performClick()
        // Idling runs the click's posted work before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(web).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutAUrlTheScreenCloses() {
        // Without a url extra, the screen shows the invalid-parameters toast and finishes during
        // setup.
        val web = open("userId" to "10001")
        assertEquals(app.getString(R.string.start_cloud_game_params_invalid), ShadowToast.getTextOfLatestToast())
        assertTrue(web.isFinishing)
    }
}
