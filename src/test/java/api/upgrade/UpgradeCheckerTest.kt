/*
 * Checks the app upgrade lookup and the patch lookup against a local CloudConfigServer. Each test
 * instance writes a JSON file whose entries hold their payload as an escaped JSON string under
 * "value", starts a server on that file and stores the server's URL as "cloudApiHost" in the
 * PrefsStore that UpgradeChecker and BravoTra are built with. Both tests gather the listener's
 * arguments into one string and compare it with the expected values once the call has returned.
 */
package api.upgrade

import android.app.Application
import app.bravotra.BravoTra
import app.prefs.PrefsStore
import cloudconfig.CloudConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpgradeCheckerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PrefsStore(context, "com.tencent.start.zenmedor")
    /**
     * The file is written before the server starts, so the first request already sees both
     * entries. JUnit builds a new instance for each test, so each test gets its own file, server
     * and host.
     */
    private val server = CloudConfigServer(File(context.cacheDir, "cloud.json").apply {
        writeText(
            """{"app-upgrade": {"value": "{\"md5\":\"a1\",\"latestversion\":\"0.10.204.1\",\"downloadurl\":\"https://download.example/app\",\"whatsnew\":\"fixes\",\"forceupdate\":false}"},
               "tinker-patch-qq-0.10.203.3838": {"value": "{\"md5\":\"b2\",\"downloadurl\":\"https://download.example/patch\"}"}}"""
        )
    }).also { prefs.putString("cloudApiHost", it.url()) }

    /**
     * Each instance starts its own server, so each one is stopped after its test.
     */
    @After
    fun stop() = server.stop()

    @Test
    fun updateCheckerFindsTheNewerVersion() {
        var found = ""
        val checked = UpgradeChecker(prefs).checkUpgrade(true, "user1", "0.10.203.3838", "app-upgrade", object : UpgradeChecker.UpgradeStatusListener {
            override fun onError(code: Int) {}
            override fun onUpgrade(isHaveNewVersion: Boolean, md5: String, forceUpdate: Boolean, currentVersion: String, latestVersion: String, downUrl: String, showFeatures: Boolean, features: String, cleanInstall: Boolean) {
                found = "$isHaveNewVersion $md5 $forceUpdate $latestVersion $downUrl $features"
            }
        })
        assertTrue(checked)
        assertEquals("true a1 false 0.10.204.1 https://download.example/app fixes", found)
    }

    @Test
    fun patchCheckFindsThePatchOfThisVersion() {
        var found = ""
        // The only patch entry in the data has both the "qq" argument and the version argument in
        // its key, so md5 b2 coming back shows that entry was matched.
        val checked = BravoTra(prefs).checkPatch(true, "qq", "user1", "0.10.203.3838", object : BravoTra.BravoTraStatusListener {
            override fun onCheckResult(hasUpgrade: Boolean, patchMd5: String, patchUrl: String) {
                found = "$hasUpgrade $patchMd5 $patchUrl"
            }
            override fun onDownloaded(md5: String) {}
            override fun onError(err: Int) {}
        })
        assertTrue(checked)
        assertEquals("true b2 https://download.example/patch", found)
    }
}
