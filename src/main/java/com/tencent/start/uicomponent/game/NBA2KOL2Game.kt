/*
 * Configures cloud play of one game on top of StartGame. Authorization accepts either platform
 * login credentials, sent through api.loginAuth with a wrapping AuthListener, or a prebuilt launch
 * command line that is parsed for a user id and session. On success the wrapping listener writes a
 * command line back into the same Intent, so later readers of the "cmdLine" extra see the returned
 * credentials. startAuthorization, bindGameView and setLaunchListener override the delegate
 * methods directly, so StartGame's onAuth, onSetupGameView and onSetupGameSettings hooks are never
 * reached. showSideMenu calls super and so keeps the base background color.
 */
package com.tencent.start.uicomponent.game

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.tencent.start.sdk.CGAuthorizedResultListener
import com.tencent.start.sdk.StartGameView
import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.api.game.StartAPI
import com.tencent.start.uicomponent.util.LogUtil
import com.tencent.start.uicomponent.util.NotchCompatUtil
import com.tencent.start.uicomponent.widget.StartSideMenuWidget
import java.util.regex.Pattern

class NBA2KOL2Game(gameId: String, debug: Boolean) : StartGame(gameId, debug) {

    override fun startAuthorization(
        context: Context,
        intent: Intent,
        api: StartAPI,
        cgAuthorizedResultListener: CGAuthorizedResultListener
    ) {
        LogUtil.debug("NBA2KOL2Game", "onAuth $intent")
        val appId = intent.getStringExtra("appId")
        val openId = intent.getStringExtra("openId")
        val accessToken = intent.getStringExtra("accessToken")
        val gameServer = intent.getStringExtra("gameServer")
        val zoneId = intent.getStringExtra("zoneId")
        val cmdLine = intent.getStringExtra("cmdLine")

        // Credentials take priority: cmdLine is parsed only when appId, openId or accessToken is
        // missing.
        when {
            appId != null && openId != null && accessToken != null -> {
                api.loginAuth(appId, openId, accessToken, gameId,
                    AuthListener(intent, zoneId, gameServer, api, cgAuthorizedResultListener))
            }
            cmdLine != null -> {
                val map = mutableMapOf<String, String>()
                // Each '-' separated chunk is split at its first whitespace run into a key and a
                // value, and chunks without whitespace are dropped. For example "-src=start
                // -zone_id 5 -start_userid u1" yields {zone_id=5, start_userid=u1}. A '-' inside a
                // value ends that value.
                cmdLine.split('-').forEach {
                    val item = it.trim()
                    val param = Pattern.compile("\\s+").split(item, 2)
                    if (param.size == 2) {
                        map[param[0]] = param[1]
                    }
                }
                val userId = map["start_userid"]
                val token = map["start_session"]
                if (userId.isNullOrEmpty() || token.isNullOrEmpty()) {
                    // Returns without calling onSuccess or onError, so the caller gets no result
                    // at all.
                    return
                } else {
                    // The channel is filled only when empty: "203" on this command-line path and
                    // "204" on the login path in AuthListener.
                    if (api.getStartChannel().isEmpty()) {
                        api.setStartChannel("203")
                    }
                    cgAuthorizedResultListener.onSuccess(userId, token, 0, 1)
                }
            }
            else -> {
                LogUtil.error("NBA2KOL2Game", "onAuth Invalid param")
            }
        }
    }

    override fun setLaunchListener(api: StartAPI) {
        api.setVideoParam(1080, 60, 1)
    }

    override fun showSideMenu(
        context: Context,
        intent: Intent,
        sideContainer: View,
        sideMenu: StartSideMenuWidget
    ) {
        super.showSideMenu(context, intent, sideContainer, sideMenu)
        val activity = context as Activity
        // The notch container is at least 24dp wide, even on devices that report no notch.
        val notchHeight = Math.max(NotchCompatUtil.getNotchHeight(activity), NotchCompatUtil.get24DpInPixels(activity))
        sideContainer.findViewById<View?>(R.id.notch_container)?.let {
            val layoutParams = it.layoutParams
            layoutParams.width = notchHeight
            it.layoutParams = layoutParams
        }
        sideMenu.addResolution(1920, 1080, true)
        sideMenu.addResolution(1280, 720)
        sideMenu.addResolution(1024, 576)
        sideMenu.addFps(30)
        sideMenu.addFps(60, true)
        sideMenu.showHelpLayout(false)
    }

    override fun bindGameView(context: Context, gameView: StartGameView, api: StartAPI) {
        val safeRatio = getSafeRatio(context)
        // getSafeRatio returns 0 when no window manager is available, and scaling is then skipped.
        if (safeRatio > 0) {
            api.scaleView(safeRatio)
        }
        api.setStartGamepadMaxCount(1)
    }

    /**
     * Wraps the caller's listener and passes errors through unchanged. On success it first records
     * the credentials in the Intent.
     */
    class AuthListener(
        private val intent: Intent,
        private val zoneId: String?,
        private val gameServer: String?,
        private val api: StartAPI,
        private val listener: CGAuthorizedResultListener
    ) : CGAuthorizedResultListener {
        override fun onError(code: Int, subCode: Int, startJumpTo: Int) {
            listener.onError(code, subCode, startJumpTo)
        }

        override fun onSuccess(
            userId: String,
            startToken: String,
            firstLogin: Int,
            isNeedReSendLogin: Int
        ) {
            // Writes the login result in the "-key value" form that the cmdLine branch parses. The
            // leading "-src=start" contains no space, so that parser would drop it.
            intent.putExtra("cmdLine", "-src=start -zone_id $zoneId -game_server $gameServer -login_type 1 -start_userid $userId -start_session $startToken")
            if (api.getStartChannel().isEmpty()) {
                api.setStartChannel("204")
            }
            listener.onSuccess(userId, startToken, firstLogin, isNeedReSendLogin)
        }
    }
}
