/*
 * Sets up a StartGame title with no custom layout. It picks one of three login routes from the
 * intent extras, fixes video at 1080/60, offers the same resolution and fps choices as BNSGame,
 * and scales the game view by whatever getSafeRatio reports.
 */
package com.tencent.start.uicomponent.game

import android.content.Context
import android.content.Intent
import android.view.View
import com.tencent.start.sdk.CGAuthorizedResultListener
import com.tencent.start.sdk.StartGameView
import com.tencent.start.uicomponent.api.game.StartAPI
import com.tencent.start.uicomponent.util.LogUtil
import com.tencent.start.uicomponent.widget.StartSideMenuWidget

class GeneralGame(gameId: String, debug: Boolean) : StartGame(gameId, debug) {

    override fun onAuth(
        context: Context,
        intent: Intent,
        api: StartAPI,
        cgAuthorizedResultListener: CGAuthorizedResultListener
    ) {
        LogUtil.debug("GeneralGame", "onAuth $intent")

        val qqCode = intent.getStringExtra("authCode")

        val openId = intent.getStringExtra("openId")
        val openToken = intent.getStringExtra("accessToken")

        val qqConnectCode = intent.getStringExtra("qqCode")

        // Checked in order: the authCode extra wins, then qqCode, then the openId and accessToken
        // pair. If none is present, no login call is made and the listener is never notified.
        when {
            qqCode != null -> {
                api.loginAuth(qqCode, cgAuthorizedResultListener)
            }

            qqConnectCode != null -> {
                api.loginAuthByQQCode(qqConnectCode, cgAuthorizedResultListener)
            }

            openId != null && openToken != null -> {
                api.loginAuth(openId, openToken, cgAuthorizedResultListener)
            }
        }
    }

    override fun onSetupGameSettings(api: StartAPI) {
        api.setVideoParam(1080, 60, 1)
    }

    override fun onSetupSideMenu(
        context: Context,
        intent: Intent,
        sideContainer: View,
        sideMenu: StartSideMenuWidget
    ) {
        // 1920×1080 and 60 fps are the entries passed true.
        super.onSetupSideMenu(context, intent, sideContainer, sideMenu)

        sideMenu.addResolution(1920, 1080, true)
        sideMenu.addResolution(1280, 720)
        sideMenu.addResolution(1024, 576)
        sideMenu.addFps(30)
        sideMenu.addFps(60, true)
    }

    override fun onSetupGameView(context: Context, gameView: StartGameView, api: StartAPI) {
        val safeRatio = getSafeRatio(context)
        // A ratio of zero or less leaves the view unscaled.
        if (safeRatio > 0) {
            api.scaleView(safeRatio)
        }
    }
}
