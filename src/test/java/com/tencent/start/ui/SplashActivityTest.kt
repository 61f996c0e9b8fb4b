/*
 * Drives SplashActivity through startup, sign-in, re-auth from stored tokens, sign-out, the
 * network and advanced settings dialogs, the update check before launch, a failed sign-in and a
 * refused permission. Tests read the screen through the layout's data binding and wait for
 * background work by running the main looper in a loop. They check results in the shared
 * preferences, StartCGSettings extras, toasts, dialogs and started activities. tearDown closes the
 * activity, the cloud server if one was started, and the Koin contexts.
 */
package com.tencent.start.ui

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import app.data.game.AuthSession
import app.ui.databinding.network.SplashBinding
import cloudconfig.CloudConfigServer
import com.tencent.start.sdk.StartCGSettings
import com.tencent.start.uicomponent.di2.KoinHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The preferences file the app keeps its sign-in in; tests read it and seed it directly.
     */
    private val prefs = app.getSharedPreferences("com.tencent.start.zenmedor", Context.MODE_PRIVATE)
    /**
     * Tests set the app's extras here before starting and read them back after.
     */
    private val settings = StartCGSettings()
    /**
     * Kept so tearDown can close whatever activity the test left running; null when none was
     * started.
     */
    private var controller: ActivityController<SplashActivity>? = null
    private var server: CloudConfigServer? = null

    @After
    fun tearDown() {
        // Runs the rest of the lifecycle so the activity's own cleanup happens before Koin is
        // stopped.
        controller?.pause()?.stop()?.destroy()
        server?.stop()
        // Koin's global context outlives the test; stopping it and closing the holder's
        // application lets the next test's app start them again.
        stopKoin()
        KoinHolder.koinApplication.close()
    }

    private fun start(grant: Boolean = true): SplashActivity {
        // Grants every permission the manifest requests, so the activity does not stop to ask.
        if (grant) shadowOf(app).grantPermissions(*app.packageManager
            .getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        return controller!!.get()
    }

    /**
     * The splash layout is the first child of the content view; a missing binding comes back as
     * null and fails here.
     */
    private fun binding(activity: SplashActivity): SplashBinding =
        DataBindingUtil.findBinding(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))!!

    /** Runs the main looper until check holds, while the app's background work goes on. */
    private fun waitFor(check: () -> Boolean) {
        // Up to 200 rounds of idle and a 25 ms sleep, about 5 seconds plus the looper work; the
        // check runs after each idle so results posted from other threads are seen.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    private fun visible(view: View) = view.visibility == View.VISIBLE

    /** A sign-in left by an earlier run, as the splash stores it. */
    private fun storeSignIn(openId: String, startToken: String) {
        // Written with commit() so the values are on disk before the activity is built.
        prefs.edit().putInt("loginPlatform", 2)
            .putString("loginToken", "{\"openId\":\"$openId\",\"accessToken\":\"AT$openId\"}")
            .putString("authResult", startToken).commit()
    }

    /** Signs in with QQ, as a user does at the first start. */
    private fun signedIn(): Pair<SplashActivity, SplashBinding> {
        val activity = start()
        val binding = binding(activity)
        // Sign-in is only possible once button2 shows, and the user counts as signed in once
        // button1 shows.
        waitFor { visible(binding.button2) }
        binding.button2.performClick()
        waitFor { visible(binding.button1) }
        return activity to binding
    }

    /**
     * The current user from the AuthSession in Koin's global context; fails if no user is set.
     */
    private fun user() = GlobalContext.get().get<AuthSession>().userLiveData.value!!

    /**
     * Depth first, a parent before its children and the children in order; returns the first view
     * of the type that passes match, or null.
     */
    private fun <T : View> find(root: View, type: Class<T>, match: (T) -> Boolean = { true }): T? = when {
        type.isInstance(root) && match(type.cast(root)!!) -> type.cast(root)
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), type, match) }
        else -> null
    }

    /**
     * Dialog and toast texts are found by the tag on their TextViews.
     */
    private fun dialogText(dialog: Dialog, tag: String) =
        dialog.window!!.decorView.findViewWithTag<TextView>(tag).text.toString()

    /**
     * The latest toast must have a view containing a TextView tagged "message".
     */
    private fun toastText() = (ShadowToast.getLatestToast().view!!.findViewWithTag<TextView>("message")).text.toString()

    @Test
    fun startShowsTheLoginButtonOnceTheSdkIsReady() {
        val binding = binding(start())
        // Once button2 shows, the launch button and the progress bar must both be hidden.
        waitFor { visible(binding.button2) }
        assertTrue(!visible(binding.button1) && !visible(binding.progressBar))
    }

    @Test
    fun qqSignInAuthsWithTheSdkAndShowsNicknameAndLaunch() {
        val (_, binding) = signedIn()
        assertTrue(binding.textView.text.startsWith("Player "))
        assertTrue(!visible(binding.button2) && !visible(binding.progressBar))
        // loginToken must hold JSON with the openId and authResult a non-empty token, the pair
        // that storeSignIn writes for the re-auth tests.
        assertTrue(prefs.getString("loginToken", "")!!.contains("openId"))
        assertTrue(prefs.getString("authResult", null)!!.isNotEmpty())
        // The line must arrive at Log.INFO level, not only with the right text.
        assertTrue("an INFO line reaches the SDK's log as INFO", ShadowLog.getLogsForTag("StartSDK").any {
            it.type == Log.INFO && it.msg.contains("sdkAuth OK user: ") })
    }

    @Test
    fun storedSignInIsReauthedAtStart() {
        val (_, first) = signedIn()
        val nickName = first.textView.text.toString()
        val userId = user().userId
        // The first activity is ended by hand; the new one starts over the same preferences, so it
        // finds the stored sign-in.
        controller!!.pause().stop().destroy()
        val binding = binding(start())
        // button1 appearing without any click on button2 shows the sign-in was restored.
        waitFor { visible(binding.button1) }
        assertEquals(nickName, binding.textView.text.toString())
        assertEquals(userId, user().userId)
        assertTrue(!visible(binding.button2))
    }

    @Test
    fun aForgedStoredTokenShowsTheSignInExpired() {
        // A start token the auth is expected to reject, so the activity must show the expired
        // toast and remove authResult.
        storeSignIn("A1B2", "10001.00000000.0000000000000000")
        start()
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(com.tencent.start.nba2kol2.R.string.toast_login_expired), toastText())
        assertNull(prefs.getString("authResult", null))
    }

    @Test
    fun signOutClearsTheStoredSignIn() {
        val (_, binding) = signedIn()
        binding.button3.performClick()
        // One idle runs the UI updates posted by the sign-out.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(visible(binding.button2) && !visible(binding.button1))
        assertNull(prefs.getString("authResult", null))
        assertEquals("Signed out.", toastText())
    }

    @Test
    fun networkSwitchIsSavedAndShownWhenTheDialogReopens() {
        // Off before sign-in, so the box opens unchecked.
        settings.putExtra("game", "enable_multi_channel", "0")
        val (_, binding) = signedIn()
        binding.button4.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        var dialog = ShadowDialog.getLatestDialog()
        val box = find(dialog.window!!.decorView, CheckBox::class.java)!!
        assertTrue(!box.isChecked)
        box.performClick()
        // The extra changes on the click itself, before the dialog is closed.
        assertEquals("1", settings.getExtra("game", "enable_multi_channel"))
        // CheckBox is itself a Button, so the match excludes it to reach the closing button.
        find(dialog.window!!.decorView, Button::class.java) { it !is CheckBox }!!.performClick()
        assertTrue(!dialog.isShowing)
        binding.button4.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        dialog = ShadowDialog.getLatestDialog()
        // The reopened dialog shows the box checked, read back from the saved extra.
        assertTrue(find(dialog.window!!.decorView, CheckBox::class.java)!!.isChecked)
    }

    @Test
    fun testUserLongPressOpensAdvancedSettingsThatSave() {
        // user_type is 1 while signing in and 0 afterwards, and the long press on button1 is still
        // expected to open the advanced dialog.
        settings.putExtra("server", "user_type", "1")
        val (_, binding) = signedIn()
        settings.putExtra("server", "user_type", "0")
        binding.button1.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        find(dialog.window!!.decorView, EditText::class.java) { it.hint == "Region" }!!.setText("eu")
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The positive button must save the typed region under setting/region.
        assertEquals("eu", settings.getExtra("setting", "region"))
    }

    @Test
    fun launchAsksForAnUpdateWhenTheCloudHasANewerVersion() {
        val data = File.createTempFile("cloud", ".json")
        // This altered copy of the default data must make the launch show the update alert.
        data.writeText(CloudConfigServer.DEFAULT_DATA.readText().replace("3400", "3500"))
        // Kept in the field so tearDown stops it.
        server = CloudConfigServer(data)
        prefs.edit().putString("cloudApiHost", server!!.url()).commit()
        val (activity, binding) = signedIn()
        binding.button1.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(app.getString(com.tencent.start.nba2kol2.R.string.alert_need_update),
            dialogText(ShadowDialog.getLatestDialog(), "message"))
        // an older version in the cloud: the game is launched
        data.writeText(CloudConfigServer.DEFAULT_DATA.readText())
        ShadowDialog.getLatestDialog().dismiss()
        // The same server is still running; after the file has been rewritten with the default
        // data, the next check must let the game launch.
        binding.button1.performClick()
        // peek only looks at the queue of started activities; the next line takes the launch off
        // it.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val launch = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SplashActivity.GAME_REQUEST_CODE, launch.requestCode)
        assertEquals("com.tencent.start.uicomponent.activity.StartZennoRioLaunchActivity", launch.intent.component!!.className)
        assertEquals("200018", launch.intent.getStringExtra("gameId"))
        // Defaulting to true makes a missing debug extra fail as well.
        assertTrue(!launch.intent.getBooleanExtra("debug", true))
        // The command line must end with the signed-in user's id and token.
        assertTrue(launch.intent.getStringExtra("cmdLine")!!.endsWith("-start_userid ${user().userId} -start_session ${user().token}"))
    }

    @Test
    fun failedQqSignInShowsAnAlertAndTheLoginButton() {
        val activity = start()
        val binding = binding(activity)
        waitFor { visible(binding.button2) }
        // Calls the sign-in error callback directly, as a failed sign-in would.
        activity.onError(Exception("refused"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(com.tencent.start.nba2kol2.R.string.alert_login_failed),
            dialogText(ShadowDialog.getLatestDialog(), "message"))
        // The login button stays visible so the user can try again.
        assertTrue(visible(binding.button2))
    }

    @Test
    fun refusedPermissionEndsTheScreen() {
        // Nothing is granted, so the activity asks for permissions on start.
        val activity = start(grant = false)
        val asked = shadowOf(activity).lastRequestedPermission
        // Answers the last request with a denial for each permission asked.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertTrue(activity.isFinishing)
        assertEquals(app.getString(com.tencent.start.nba2kol2.R.string.permission_not_grand), toastText())
    }
}
