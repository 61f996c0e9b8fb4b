/*
 * Supplies the default StartUiDelegate for a game. Each delegate callback forwards to an open hook
 * whose default either does nothing or reports an immediate result, so a subclass can change one
 * step by overriding its hook. Construction also registers the shared alert dialog layout and
 * style through setConfig. By default everything succeeds without work: resource loading reports
 * true, the paid-time query reports success with UNSET times, and the side menu only gets a
 * background color. getSafeRatio is a helper that subclasses use to scale the game view around the
 * notch.
 */
package com.tencent.start.uicomponent.game

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.tencent.start.sdk.CGAuthorizedResultListener
import com.tencent.start.sdk.StartGameView
import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.StartUiDelegate
import com.tencent.start.uicomponent.activity2.setConfig
import com.tencent.start.uicomponent.api.game.StartAPI
import com.tencent.start.uicomponent.util.NotchCompatUtil
import com.tencent.start.uicomponent.view.StartGuideView
import com.tencent.start.uicomponent.widget.StartSideMenuWidget

open class StartGame(val gameId: String, val debug: Boolean) : StartUiDelegate {

    companion object {
        /**
         * Time value reported for both free and paid time when no query was made.
         */
        const val UNSET = -1
    }

    init {
        // Runs on every construction, so each game instance re-applies the same dialog
        // configuration.
        setConfig(R.layout.layout_start_alert_dialog, R.style.Start_ZennoRio_AlertDialog, 308, 218)
    }

    override fun showGuide(context: Context, guideView: StartGuideView) {
        onSetupGuideView(context, guideView)
    }

    open fun onSetupGuideView(context: Context, guideView: StartGuideView) {
        // do nothing
    }

    override fun getGameName(intent: Intent): String {
        // Falls back to an empty string when the Intent has no cmdLine extra.
        return intent.getStringExtra("cmdLine") ?: ""
    }

    override fun getGameId(intent: Intent): String {
        // Returns the hook's value, not the gameId property. It is empty unless a subclass
        // overrides geLaunchParams.
        return geLaunchParams(intent)
    }

    open fun geLaunchParams(intent: Intent): String {
        return ""
    }

    override fun observeResult(context: Context, onFinish: (Boolean) -> Unit) {
        onLoadResource(context, onFinish)
    }

    open fun onLoadResource(context: Context, onFinish: (Boolean) -> Unit) {
        // Reports success at once. A subclass that loads resources must call onFinish itself once
        // loading is done.
        onFinish.invoke(true)
    }

    override fun checkGameState(
        context: Context,
        token: String,
        onFinish: (success: Boolean, freeTimeLeft: Int, paidTimeLeft: Int) -> Unit
    ) {
        onQueryPaidGameTime(context, token, onFinish)
    }

    open fun onQueryPaidGameTime(
        context: Context,
        token: String,
        onFinish: (success: Boolean, freeTimeLeft: Int, paidTimeLeft: Int) -> Unit
    ) {
        // Reports success with both free and paid time left as UNSET.
        onFinish.invoke(true, UNSET, UNSET)
    }

    override fun startAuthorization(
        context: Context,
        intent: Intent,
        api: StartAPI,
        cgAuthorizedResultListener: CGAuthorizedResultListener
    ) {
        onAuth(context, intent, api, cgAuthorizedResultListener)
    }

    /**
     * The default calls no listener method, so authorization never completes unless a subclass
     * supplies it.
     */
    open fun onAuth(
        context: Context,
        intent: Intent,
        api: StartAPI,
        cgAuthorizedResultListener: CGAuthorizedResultListener
    ) {
        // do nothing
    }

    override fun bindGameView(context: Context, gameView: StartGameView, api: StartAPI) {
        onSetupGameView(context, gameView, api)
    }

    open fun onSetupGameView(context: Context, gameView: StartGameView, api: StartAPI) {
        // do nothing
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // do nothing
    }

    override fun startGame(activity: Activity, userId: String, url: String?, cookie: HashMap<String, String>) {
        onStartWebView(activity, userId, url, cookie)
    }

    open fun onStartWebView(activity: Activity, userId: String, url: String?, cookie: HashMap<String, String>) {
        // do nothing
    }

    override fun showSideMenu(
        context: Context,
        intent: Intent,
        sideContainer: View,
        sideMenu: StartSideMenuWidget
    ) {
        onSetupSideMenu(context, intent, sideContainer, sideMenu)
    }

    open fun onSetupSideMenu(
        context: Context,
        intent: Intent,
        sideContainer: View,
        sideMenu: StartSideMenuWidget
    ) {
        // Only the background color is set. Subclasses that call super keep it.
        sideMenu.setMenuBackgroundColor(ContextCompat.getColor(context, R.color.start_cloud_game_side_menu_background_color))
    }

    fun getSafeRatio(context: Context): Float {
        // Throws ClassCastException if context is not an Activity.
        val activity = context as Activity
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        if (windowManager != null) {
            val resolution = DisplayMetrics()
            windowManager.defaultDisplay.getRealMetrics(resolution)
            // Taking max and min makes the result the same in portrait and landscape.
            val realWidth = Math.max(resolution.widthPixels, resolution.heightPixels)
            val realHeight = Math.min(resolution.widthPixels, resolution.heightPixels)
            // Notch height is subtracted twice, once for each short edge along the long axis.
            // Example: real metrics 1080x2400 with a notch of 80 give width 2400, height 1080,
            // safe width 2240 and a ratio of about 2.07.
            val safeWidth = realWidth - NotchCompatUtil.getNotchHeight(activity) * 2
            return safeWidth * 1f / realHeight
        }
        // A ratio of 0 means no ratio could be measured, and callers check for values above 0.
        return 0f
    }

    override fun setLaunchListener(api: StartAPI) {
        onSetupGameSettings(api)
    }

    open fun onSetupGameSettings(api: StartAPI) {
        // do nothing
    }
}
