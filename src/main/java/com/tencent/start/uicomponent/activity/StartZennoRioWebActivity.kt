/*
 * Hosts one web page in a full-screen CGWebView and keeps its layout clear of the display notch as
 * the device rotates. Launch extras (url, userId and an optional cookie map) are read in
 * onPostCreate, which seeds the cookie store before the page is loaded. The url field written
 * there is later reused by the feedback button and by the chrome client's reload. Rotation changes
 * flow through lastRotation into fitNotch, and the back key, the back button and the page's close
 * request all end in either history navigation or finish().
 */
package com.tencent.start.uicomponent.activity

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.tencent.start.sdk.activity.CGWebView
import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.feedback.FeedbackAPI
import com.tencent.start.uicomponent.di.StartUIKoinComponent
import com.tencent.start.uicomponent.activity2.startAlert
import com.tencent.start.uicomponent.util.LogUtil
import com.tencent.start.uicomponent.util.NotchCompatUtil
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivityForResult
import org.koin.core.component.get
import java.net.URL
import java.util.HashMap

/**
 * 加载H5页面
 */
class StartZennoRioWebActivity : AppCompatActivity(), StartUIKoinComponent {

    private val TAG = "SDKWebActivity"

    /**
     * Resolved from Koin once, when the activity is constructed, and reused for every feedback
     * click.
     */
    private val feedbackApi = get<FeedbackAPI>()

    private var webView: CGWebView? = null

    /**
     * Stays empty until onPostCreate accepts the launch extras; the feedback button and onReload
     * both read it.
     */
    private var url = ""

    private lateinit var orientationEventListener: OrientationEventListener

    /**
     * Starts at -1, which matches no Surface rotation, so the first orientation callback always
     * runs fitNotch.
     */
    private var lastRotation = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.debug(TAG, "onCreate savedInstanceState ${savedInstanceState == null}")
        setContentView(R.layout.activity_start_cloud_game_web)

        // This callback fires for small changes in sensor angle, so it compares the display's
        // rotation with lastRotation and calls fitNotch only when that rotation really changes.
        orientationEventListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                val rotation = windowManager.defaultDisplay.rotation
                if (rotation != lastRotation) {
                    lastRotation = rotation
                    fitNotch(lastRotation)
                }
            }
        }
        orientationEventListener.enable()

        // Created in code rather than inflated, and attached to layout_web with a chrome client
        // that routes page dialogs, progress and title into this activity.
        webView = CGWebView(this).apply {
            webChromeClient = CGWebChromeClient()
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        findViewById<FrameLayout>(R.id.layout_web).addView(webView)
    }

    override fun onDestroy() {
        webView?.apply {
            // Loading an empty document and clearing history before destroy stops the current
            // page's content, and removing the view from its parent first means destroy runs on a
            // detached WebView.
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            clearHistory()
            this@StartZennoRioWebActivity.findViewById<FrameLayout>(R.id.layout_web).removeAllViews()
            destroy()
        }
        webView = null
        super.onDestroy()
        // The listener is disabled after super.onDestroy, so it stays enabled through the whole
        // lifecycle started in onCreate.
        orientationEventListener.disable()
    }

    /**
     * doWebBack consumes the back key whenever a WebView exists; only when webView is null does
     * the key reach the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (doWebBack()) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // These keys match the pairs passed by startWebActivity; cookie may be absent, but url and
        // userId are required.
        val url = intent.getStringExtra("url")
        val userId = intent.getStringExtra("userId")
        @Suppress("UNCHECKED_CAST")
        val cookie = intent.getSerializableExtra("cookie") as HashMap<String, String>?

        if (url == null || url.isEmpty() ||
                userId == null || userId.isEmpty()) {
            // A missing or empty url or userId shows a toast and closes the activity before any
            // cookie is written or page is loaded.
            LogUtil.error(TAG, "onPostCreate intent params invalid")
            Toast.makeText(this, R.string.start_cloud_game_params_invalid, Toast.LENGTH_SHORT).apply {
                show()
            }
            finish()
            return
        }
        // The local val shadows the field, so the field is set explicitly for the listeners below
        // and for onReload.
        this.url = url
        if (cookie != null) {
            CookieManager.getInstance().apply {
                removeSessionCookies(null)
                for ((key, value) in cookie) {
                    setCookie(URL(url).host, "$key=$value")
                }
                flush()
            }
        }
        // On recreation, onRestoreInstanceState has already run (it comes before onPostCreate) and
        // restored the WebView's history, so loading again would replace that state.
        if (savedInstanceState == null) {
            webView?.loadUrl(url)
        }

        val backIn = findViewById<Button>(R.id.btn_back)
        backIn.onClick {
            doWebBack()
        }
        val feedbackIn = findViewById<Button>(R.id.btn_feedback)
        feedbackIn.onClick {
            // The launch url is reported, not the page currently shown after in-page navigation.
            feedbackApi.putProperties("activity", TAG)
            feedbackApi.putProperties("webUrl", this@StartZennoRioWebActivity.url)
            feedbackApi.feedback(this@StartZennoRioWebActivity, userId)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        webView?.restoreState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        LogUtil.debug(TAG, "onResume")
        // The display may have rotated while the activity was in the background, so the layout is
        // refitted on every resume.
        lastRotation = windowManager.defaultDisplay.rotation
        fitNotch(lastRotation)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView?.saveState(outState)
    }

    /**
     * Gaining focus is a further point to resync the notch layout, for rotations the sensor
     * listener did not report.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            lastRotation = windowManager.defaultDisplay.rotation
            fitNotch(lastRotation)
        }
    }

    /**
     * Returns true whenever a WebView exists: it steps back in page history if possible, otherwise
     * it finishes the activity, so the first screen's back closes the page.
     */
    private fun doWebBack(): Boolean {
        webView?.apply {
            if (canGoBack()) {
                goBack()
            } else {
                finish()
            }
            return true
        }
        return false
    }

    inner class CGWebChromeClient : CGWebView.BaseWebChromeClient() {

        /**
         * Triggered when the page calls window.close(); it closes the whole activity.
         */
        override fun onCloseWindow(webView: WebView?) {
            LogUtil.debug(TAG, "onCloseWindow")
            finish()
        }

        /**
         * Returning true tells the WebView this client handles the dialog, so the page stays
         * blocked until result.confirm() runs from the single OK button.
         */
        override fun onJsAlert(webView: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            LogUtil.info(TAG, "onJsAlert $message")
            if (message != null && result != null) {
                this@StartZennoRioWebActivity.startAlert(message) {
                    setFirst(R.string.start_cloud_game_ok)
                    onFirstButton {
                        result.confirm()
                    }
                }
            }
            return true
        }

        /**
         * The first button maps to cancel (JavaScript confirm returns false) and the second to
         * confirm (returns true).
         */
        override fun onJsConfirm(webView: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            LogUtil.info(TAG, "onJsConfirm $message")
            if (message != null && result != null) {
                this@StartZennoRioWebActivity.startAlert(message) {
                    setFirst(R.string.start_cloud_game_cancel)
                    setSecond(R.string.start_cloud_game_ok)
                    onFirstButton {
                        result.cancel()
                    }
                    onSecondButton {
                        result.confirm()
                    }
                }
            }
            return true
        }

        /**
         * Progress runs from 0 to 100; the bar stays visible below 100 and is hidden once it
         * reaches 100, for example when progress goes 30, 80, then 100.
         */
        override fun onProgressChanged(webView: WebView?, newProgress: Int) {
            LogUtil.info(TAG, "newProgress $newProgress")
            findViewById<ProgressBar>(R.id.progress_loading).apply {
                progress = newProgress
            }
            findViewById<ProgressBar>(R.id.progress_loading)?.apply {
                visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }
        }

        override fun onReceivedTitle(webView: WebView?, title: String?) {
            LogUtil.debug(TAG, "onReceivedTitle $title")
            // A null title clears the text view.
            findViewById<TextView>(R.id.text_title)?.text = title
        }

        override fun onReload() {
            LogUtil.debug(TAG, "onReload $url")
            // Reloads the url from the launch extras, not the page that is currently shown.
            webView?.loadUrl(url)
        }
    }

    // Portrait reserves the notch height on top; landscape moves it into side margins.
    private fun fitNotch(rotation: Int) {
        NotchCompatUtil.fitNotch(this)
        // With a notch height of 80, portrait sets the top spacer to 80 and zero side margins,
        // while ROTATION_90 or ROTATION_270 sets the spacer to 0 and both side margins to 80.
        val notchHeight = NotchCompatUtil.getNotchHeight(this)
        when (rotation) {
            Surface.ROTATION_0 -> {
                findViewById<View>(R.id.notch_container).let {
                    it.layoutParams = it.layoutParams.apply {
                        height = notchHeight
                    }
                }
                findViewById<LinearLayout>(R.id.layout_root).let {
                    it.layoutParams = (it.layoutParams as FrameLayout.LayoutParams).apply {
                        marginStart = 0
                        marginEnd = 0
                    }
                }
            }
            Surface.ROTATION_90 -> {
                findViewById<View>(R.id.notch_container).let {
                    it.layoutParams = it.layoutParams.apply {
                        height = 0
                    }
                }
                findViewById<LinearLayout>(R.id.layout_root).let {
                    it.layoutParams = (it.layoutParams as FrameLayout.LayoutParams).apply {
                        marginStart = notchHeight
                        marginEnd = notchHeight
                    }
                }
            }
            // Only the spacer is zeroed here; the root's side margins keep whatever the previous
            // call set.
            Surface.ROTATION_180 -> {
                findViewById<View>(R.id.notch_container).let {
                    it.layoutParams = it.layoutParams.apply {
                        height = 0
                    }
                }
            }
            Surface.ROTATION_270 -> {
                findViewById<View>(R.id.notch_container).let {
                    it.layoutParams = it.layoutParams.apply {
                        height = 0
                    }
                }
                findViewById<LinearLayout>(R.id.layout_root).let {
                    it.layoutParams = (it.layoutParams as FrameLayout.LayoutParams).apply {
                        marginStart = notchHeight
                        marginEnd = notchHeight
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Callers receive this code back in onActivityResult when the page closes.
         */
        const val REQUEST_CODE_OPEN_WEB = 0

        @JvmStatic
        fun startWebActivity(activity: Activity, userId: String, url: String, cookie: HashMap<String, String>) {
            // The cookie map travels as a Serializable extra and is cast back to HashMap in
            // onPostCreate.
            activity.startActivityForResult<StartZennoRioWebActivity>(REQUEST_CODE_OPEN_WEB,
                    "url" to url, "userId" to userId, "cookie" to cookie)
        }
    }
}
