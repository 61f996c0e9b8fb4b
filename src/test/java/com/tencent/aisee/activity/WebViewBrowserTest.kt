/*
 * Starts WebViewBrowser with a url extra twice, first with the default network and then with no
 * active network, and checks which view is shown and what the WebView was asked to load.
 */
package com.tencent.aisee.activity

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebViewBrowserTest {
    private val app = RuntimeEnvironment.getApplication()
    private val intent = Intent(app, WebViewBrowser::class.java).putExtra("url", "https://h5.aisee.qq.com/detail")

    @Test
    fun loadsItsUrlAndShowsTheErrorViewOffline() {
        // setup() takes the activity through create, start and resume, so any page load has been
        // requested before the checks.
        val online = Robolectric.buildActivity(WebViewBrowser::class.java, intent).setup().get()
        assertEquals("https://h5.aisee.qq.com/detail", shadowOf(online.mWebView).lastLoadedUrl)
        assertEquals(View.GONE, online.networkErrorLayout.visibility)

        // The second activity is built after the active network is removed, so its startup sees no
        // connection.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = Robolectric.buildActivity(WebViewBrowser::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, offline.networkErrorLayout.visibility)
        assertEquals(View.GONE, offline.mWebView.visibility)
        // No recorded URL means the page was never requested while offline.
        assertEquals(null, shadowOf(offline.mWebView).lastLoadedUrl)
    }
}
