/*
 * Customizes a StartGame for one title by overriding its setup hooks. It builds launch parameters
 * from the intent's zone id, hands intent credentials straight to the auth listener, fixes video
 * at 1080/60, and sizes the side-menu, notch and black containers from the real display size.
 * onLoadResource downloads the tutorial videos into the cache directory, naming each file by the
 * md5 of its URL, and onSetupGuideView later looks them up by that same name, so the naming must
 * stay identical in both methods.
 */
package com.tencent.start.uicomponent.game

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import com.tencent.start.sdk.CGAuthorizedResultListener
import com.tencent.start.sdk.StartGameView
import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.activity2.md5
import com.tencent.start.uicomponent.activity2.measureMillis
import com.tencent.start.uicomponent.activity2.setConfig
import com.tencent.start.uicomponent.api.game.StartAPI
import com.tencent.start.uicomponent.util.FileDownloadUtil
import com.tencent.start.uicomponent.util.LogUtil
import com.tencent.start.uicomponent.util.NotchCompatUtil
import com.tencent.start.uicomponent.view.StartGuideView
import com.tencent.start.uicomponent.widget.StartSideMenuWidget
import java.io.File
import kotlin.math.max
import kotlin.math.min

class BNSGame(gameId: String, debug: Boolean) : StartGame(gameId, debug) {

    companion object {
        /**
         * Used both as the content width factor in onSetupSideMenu (content width = short side ×
         * 1.6) and as the scale passed to api.scaleView, so changing it moves both together.
         */
        const val SIDE_WIDTH_RATIO = 1.6f

        /**
         * If the blank strip left beside the notch is narrower than this fraction of the long
         * screen side, the strip is merged into the side menu, as shown in onSetupSideMenu.
         */
        const val NOTCH_RATIO_THRESHOLD = 0.05f

        /**
         * List order is the order videos are added to the guide, and each URL's md5 is its file
         * name in the cache directory.
         */
        val TUTORIAL_URLS: List<String> = listOf(
            "https://cdn.example/bns/video/tutorial1.webm",
            "https://cdn.example/bns/video/tutorial2.webm",
            "https://cdn.example/bns/video/tutorial3.webm",
            "https://cdn.example/bns/video/tutorial4.webm",
            "https://cdn.example/bns/video/tutorial5.webm",
            "https://cdn.example/bns/video/tutorial6.webm"
        )
    }

    init {
        // Runs when the object is constructed, registering the custom alert layout and the
        // transparent dialog style through setConfig.
        setConfig(
            R.layout.layout_custom_alert_699999,
            R.style.Start_ZennoRio_TransparentAlertDialog,
            -1,
            -1
        )
    }

    override fun geLaunchParams(intent: Intent): String {
        val bnsZoneId = intent.getStringExtra("zoneId")
        // A missing zoneId extra is interpolated as the text null, so the JSON always carries a
        // quoted string value.
        return "{\"game_zone_id\" : \"$bnsZoneId\"}"
    }

    override fun onSetupGameSettings(api: StartAPI) {
        api.setVideoParam(1080, 60, 1)
    }

    override fun onAuth(
        context: Context,
        intent: Intent,
        api: StartAPI,
        cgAuthorizedResultListener: CGAuthorizedResultListener
    ) {
        val userId = intent.getStringExtra("userId")
        val token = intent.getStringExtra("startToken")
        val userType = intent.getIntExtra("userType", -1)
        val openType = intent.getIntExtra("openType", -1)

        LogUtil.debug("BNSGame", "onAuth $userId")
        // Both userId and startToken are required. If either is null, the method only logs and
        // returns without calling the listener. userType and openType fall back to -1 when absent.
        if (userId == null || token == null) {
            LogUtil.warn("BNSGame", "onAuth Invalid Param ${userId.isNullOrEmpty()} ${token.isNullOrEmpty()}")
            return
        }

        cgAuthorizedResultListener.onSuccess(userId, token, userType, openType)
    }

    override fun onSetupSideMenu(
        context: Context,
        intent: Intent,
        sideContainer: View,
        sideMenu: StartSideMenuWidget
    ) {
        super.onSetupSideMenu(context, intent, sideContainer, sideMenu)

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        if (windowManager != null) {

            // 解决刘海屏适配问题
            val realMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getRealMetrics(realMetrics)
            // Taking max and min gives the same long and short sides whether the device reports
            // portrait or landscape.
            val w = max(realMetrics.widthPixels, realMetrics.heightPixels)
            val h = min(realMetrics.widthPixels, realMetrics.heightPixels)

            // 游戏内容宽度（按宽高比例计算）
            val contentWidth = h * SIDE_WIDTH_RATIO

            // 计算侧边栏宽度、刘海容器宽度和黑边容器的宽度
            val halfBlankWidth = (w - contentWidth) / 2
            // The context must be an Activity here, or the cast throws.
            val notchHeight = NotchCompatUtil.getNotchHeight(context as Activity)
            val blankBesideNotch = halfBlankWidth - notchHeight
            // Example on a 2400×1080 display: contentWidth is 1728 and halfBlankWidth is 336. With
            // an 80 px notch, the 256 px strip is 0.107 of the width, so the result is (336, 80,
            // 0). With a 250 px notch, the 86 px strip is 0.036 of the width, below 0.05, so the
            // result is (491, 250, 86), since 1728×0.09+336 is 491.52, truncated to 491.
            val (sideMenuWidth, notchContainerWidth, backgroundContainerWidth) =
                if (blankBesideNotch / w < NOTCH_RATIO_THRESHOLD) {
                    Triple((contentWidth * 0.09 + halfBlankWidth).toInt(), notchHeight, blankBesideNotch.toInt())
                } else {
                    Triple(halfBlankWidth.toInt(), notchHeight, 0)
                }

            LogUtil.debug(
                "BNSGame", "onSetupSideMenu sideContainerWidth $sideMenuWidth" +
                    " notchContainerWidth $notchContainerWidth" +
                    " blackContainerWidth $backgroundContainerWidth"
            )

            // Reassigning layoutParams, rather than only changing width, makes the view request a
            // new layout with the new size.
            sideContainer.layoutParams = sideContainer.layoutParams.apply {
                width = sideMenuWidth
            }

            // Either child may be missing from the layout, and ?.let then skips it.
            sideContainer.findViewById<View>(R.id.notch_container)?.let {
                it.layoutParams = it.layoutParams.apply {
                    width = notchContainerWidth
                }
            }

            sideContainer.findViewById<View>(R.id.black_container)?.let {
                it.layoutParams = it.layoutParams.apply {
                    width = backgroundContainerWidth
                }
            }
        }

        // These run even when the WindowManager is null. 1920×1080 and 60 fps are the entries
        // passed true.
        sideMenu.addResolution(1920, 1080, true)
        sideMenu.addResolution(1280, 720)
        sideMenu.addResolution(1024, 576)

        sideMenu.addFps(30)
        sideMenu.addFps(60, true)
    }

    override fun onSetupGameView(context: Context, gameView: StartGameView, api: StartAPI) {
        api.scaleView(SIDE_WIDTH_RATIO)
        api.setClickMoveEnabled(false)
    }

    override fun onSetupGuideView(context: Context, guideView: StartGuideView) {
        TUTORIAL_URLS.forEach {
            val videoPath = File(context.cacheDir.path, it.md5())
            // Only videos already saved by onLoadResource are added. Missing files are skipped
            // with a warning, so the guide may show fewer pages.
            if (videoPath.isFile && videoPath.exists()) {
                guideView.addVideo(videoPath.path)
            } else {
                LogUtil.warn("BNSGame", "onSetupGuideView file $videoPath not exists")
            }
        }

        guideView.setupPages()
    }

    override fun onLoadResource(context: Context, onFinish: (Boolean) -> Unit) {
        var result = true
        // Downloads run one after another on the calling thread, and the outer timing covers them
        // all.
        val cost = measureMillis {
            TUTORIAL_URLS.forEach {
                val name = it.md5()
                val file = File(context.cacheDir.path, name)
                val cost = measureMillis {
                    // A failed download marks the whole load as failed but does not stop the
                    // remaining URLs.
                    if (!FileDownloadUtil.downloadFile(it, file)) {
                        LogUtil.warn("BNSGame", "onLoadResource download file from $it failed")
                        result = false
                    }
                }
                LogUtil.debug("BNSGame", "onLoadResource download file from $it in ${cost}ms")
            }
        }

        LogUtil.debug("BNSGame", "onLoadResource finished with result $result in ${cost}ms")

        // Invoked exactly once, after every URL has been tried, and true only if no download
        // failed.
        onFinish.invoke(result)
    }
}
