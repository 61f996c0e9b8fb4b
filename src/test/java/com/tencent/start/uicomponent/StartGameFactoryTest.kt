/*
 * Checks that the game factory signs in through a different path for each game id and that
 * startGame opens the pay page for game 200002. One listener object serves as both the init
 * callback and the authorization callback. Each callback pushes a marker string into a blocking
 * queue and records user ids. Each sign-in then takes the next marker, waiting up to five seconds.
 * StartAPI.init must succeed before the first sign-in, and the test ends with StartSDK.unInit().
 */
package com.tencent.start.uicomponent

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.tencent.start.sdk.CGAuthorizedResultListener
import com.tencent.start.sdk.CGInitResultListener
import com.tencent.start.sdk.StartSDK
import com.tencent.start.uicomponent.activity.StartZennoRioWebActivity
import com.tencent.start.uicomponent.api.game.StartAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartGameFactoryTest {
    /**
     * Holds the markers "init", "user" or "error <code>" in arrival order, and lets the test
     * thread wait for each one with a timeout.
     */
    private val results = LinkedBlockingQueue<String>()
    /**
     * Holds the user id of each successful sign-in, in order; the test compares only the last two.
     */
    private val users = mutableListOf<String>()

    /**
     * The no-argument onSuccess is init success and the four-argument one is authorization
     * success; the single onError override serves both interfaces, so the same object can go to
     * init and to startAuthorization.
     */
    private val listener = object : CGAuthorizedResultListener, CGInitResultListener {
        override fun onSuccess() { results.add("init") }
        override fun onSuccess(userId: String, startToken: String, userType: Int, openType: Int) { users.add(userId); results.add("user") }
        override fun onError(module: Int, code: Int, subCode: Int) { results.add("error $code") }
    }

    /**
     * Copies each pair into a fresh intent as a string extra, starts authorization, and returns
     * the next marker, or null if none comes within 5 s. Markers are read strictly in order, so an
     * extra marker would shift every later comparison.
     */
    private fun signIn(gameId: String, api: StartAPI, vararg extras: Pair<String, String>): String? {
        val intent = Intent()
        extras.forEach { intent.putExtra(it.first, it.second) }
        StartGameFactory.createGame(gameId, false).startAuthorization(RuntimeEnvironment.getApplication(), intent, api, listener)
        return results.poll(5, TimeUnit.SECONDS)
    }

    @Test
    fun eachGameSignsInAndOpensItsPayPageThroughItsOwnHooks() {
        val api = StartAPI(RuntimeEnvironment.getApplication())
        // Reads the "init" marker here so that it cannot be mistaken for the first sign-in's
        // result.
        api.init(0, "null", listener)
        assertEquals("init", results.poll(5, TimeUnit.SECONDS))
        assertEquals("user", signIn("100001", api, "authCode" to "c0de"))
        assertEquals("user", signIn("699999", api, "userId" to "10001", "startToken" to "s3ss10n"))
        assertEquals("user", signIn("200001", api, "gameId" to "200001", "cmdLine" to "AREA:3 SKEY:k ACCOUNT:42"))
        // With only an openId in its command line, 200002 is expected to fail with code 70001,
        // while the fuller command lines below succeed.
        assertEquals("error 70001", signIn("200002", api, "gameId" to "200002", "cmdLine" to "openId:a"))
        // two players of the same game are two users
        listOf("a", "b").forEach {
            assertEquals("user", signIn("200002", api, "gameId" to "200002", "cmdLine" to "openId:$it openKey:k area:1 xvip_lv:0"))
        }
        // The two openIds must give two different user ids.
        assertNotEquals(users[users.size - 2], users.last())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A start_token extra and a null argument are expected to start StartZennoRioWebActivity
        // with the game's pay URL in its "url" extra, read back from the activity's shadow.
        StartGameFactory.createGame("200002", false).startGame(activity, "10001", null, hashMapOf("start_token" to "s3ss10n"))
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(StartZennoRioWebActivity::class.java.name, web.component!!.className)
        assertEquals("https://portal.zennorio.example/act/#/x5/pay?gameid=200002", web.getStringExtra("url"))
        StartSDK.unInit()
    }
}
