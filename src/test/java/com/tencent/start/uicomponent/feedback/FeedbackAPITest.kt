/*
 * Checks that FeedbackAPI, after a property is set, starts FeedbackActivity from the given
 * activity. The page's web view must then load the fixed base URL with "appId", "data" and
 * "custom" parameters. "custom" must be JSON holding the game id and the host package name.
 * resetAiSee() is called before anything else.
 */
package com.tencent.start.uicomponent.feedback

import android.app.Application
import android.net.Uri
import com.tencent.aisee.activity.FeedbackActivity
import com.tencent.aisee.activity.ResultActivity
import com.tencent.aisee.resetAiSee
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedbackAPITest {

    @Test
    fun feedbackOpensTheFeedbackPageWithTheSetProperties() {
        resetAiSee()
        val app = RuntimeEnvironment.getApplication()
        val feedback = FeedbackAPI(app)
        feedback.putProperties(FeedbackAPI.gameIdKey, "g1001")
        val screen = Robolectric.buildActivity(ResultActivity::class.java).setup().get()
        // The started intent is taken from the caller's shadow and replayed into a real
        // FeedbackActivity to read the URL its web view last loaded.
        feedback.feedback(screen, "user-1")

        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        val url = Uri.parse(shadowOf(page.mWebView).lastLoadedUrl)
        // clearQuery drops the parameters, so only the base URL is compared here.
        assertEquals("https://h5.aisee.qq.com/index", url.buildUpon().clearQuery().build().toString())
        assertEquals("YOUR_AISEE_APP_ID", url.getQueryParameter("appId"))
        assertNotNull(url.getQueryParameter("data"))
        // "custom" is parsed as JSON to read gameId and hostAppPackageName.
        val custom = JSONObject(url.getQueryParameter("custom")!!)
        assertEquals("g1001", custom.getString("gameId"))
        assertEquals(app.packageName, custom.getString("hostAppPackageName"))
    }
}
