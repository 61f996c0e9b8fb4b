/*
 * Declares the per-game hooks that the delegates built by StartGameFactory implement. One instance
 * covers reading the id and name from the launch Intent, state checks, the guide, view binding,
 * authorization, launch and the side menu. Results come back through callbacks or listeners rather
 * than return values.
 */
package com.tencent.start.uicomponent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.tencent.start.sdk.CGAuthorizedResultListener
import com.tencent.start.sdk.StartGameView
import com.tencent.start.uicomponent.api.game.StartAPI
import com.tencent.start.uicomponent.view.StartGuideView
import com.tencent.start.uicomponent.widget.StartSideMenuWidget

interface StartUiDelegate {

    fun getGameId(intent: Intent): String

    fun getGameName(intent: Intent): String

    fun observeResult(context: Context, callback: (Boolean) -> Unit)

    /**
     * The callback receives a Boolean flag and two Ints, and each implementation defines what they
     * mean.
     */
    fun checkGameState(context: Context, gameId: String, callback: (Boolean, Int, Int) -> Unit)

    fun showGuide(context: Context, guideView: StartGuideView)

    fun bindGameView(context: Context, gameView: StartGameView, api: StartAPI)

    fun startAuthorization(context: Context, intent: Intent, api: StartAPI, listener: CGAuthorizedResultListener)

    fun setLaunchListener(api: StartAPI)

    /**
     * Because channel is nullable, implementations must handle a launch without one.
     */
    fun startGame(activity: Activity, gameId: String, channel: String?, roomParams: HashMap<String, String>)

    fun showSideMenu(context: Context, intent: Intent, view: View, menu: StartSideMenuWidget)

    /**
     * 处理在 Activity 的 [Activity.onActivityResult] 中传递的带结果参数的请求
     *
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 携带的参数
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
