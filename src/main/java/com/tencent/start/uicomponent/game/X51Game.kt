/*
 * Provides the cloud-game hooks for one game: it logs in from a command line carried in the launch
 * intent, queries remaining free and paid minutes over HTTP, caches tutorial videos and sizes the
 * side menu around a 4:3 game picture. onLoadResource and onSetupGuideView both place each
 * tutorial file in the cache directory under the md5 of its URL, so videos appear in the guide
 * only if the download ran first. The side-menu updater runs onQueryPaidGameTime on a background
 * thread and applies its result on the UI thread. Parent class StartGame supplies gameId and
 * debug, and debug selects the test or production host for every URL built here.
 */
package com.tencent.start.uicomponent.game

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.updateLayoutParams
import com.tencent.start.sdk.CGAuthorizedResultListener
import com.tencent.start.sdk.StartGameView
import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.activity.StartZennoRioWebActivity
import com.tencent.start.uicomponent.api.game.StartAPI
import com.tencent.start.uicomponent.activity2.md5
import com.tencent.start.uicomponent.activity2.measureMillis
import com.tencent.start.uicomponent.util.FileDownloadUtil
import com.tencent.start.uicomponent.util.HttpRequestUtil
import com.tencent.start.uicomponent.util.LogUtil
import com.tencent.start.uicomponent.util.NotchCompatUtil
import com.tencent.start.uicomponent.view.StartGuideView
import com.tencent.start.uicomponent.widget.StartSideMenuWidget
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import kotlin.math.max
import kotlin.math.min

class X51Game(
    gameId: String,
    debug: Boolean
) : StartGame(gameId, debug) {

    companion object {
        /**
         * Width-to-height ratio of the game picture, shared by the side-menu width maths and
         * api.scaleView so that both agree on the picture size.
         */
        const val ASPECT_RATIO = 4.0F / 3.0F

        /**
         * Minimum share of the long screen edge that the black band beside the notch must take;
         * below this the side menu is widened.
         */
        const val NOTCH_THRESHOLD = 0.05F

        /**
         * Order here is the order of videos in the guide.
         */
        val TUTORIAL_URLS = listOf(
            "https://res.media-cdn.example/start/tutorial_1.webm",
            "https://res.media-cdn.example/start/tutorial_2.webm",
            "https://res.media-cdn.example/start/tutorial_3.webm"
        )
    }

    /**
     * Returns "200002_" followed by the value of the first space-separated token whose text before
     * the first colon is openId, so "openId:abc area:1" gives "200002_abc". An empty command line,
     * or one without that token, gives "".
     */
    private fun getIdFromGameCmdLine(cmdLine: String): String {
        if (cmdLine.isEmpty()) {
            return ""
        }

        cmdLine.split(" ").forEach { cmd ->
            val cmdObject = cmd.split(":")
            if (cmdObject[0] == "openId") {
                return "200002_${cmdObject[1]}"
            }
        }

        return ""
    }

    /**
     * Both intent extras must be present and both the id and the command body must be non-empty.
     * Any other outcome reports onError(8, 70001, 0) instead of logging in.
     */
    override fun onAuth(
        context: Context,
        intent: Intent,
        api: StartAPI,
        cgAuthorizedResultListener: CGAuthorizedResultListener
    ) {
        val gameId = intent.getStringExtra("gameId")
        val cmdLine = intent.getStringExtra("cmdLine")
        if (gameId != null && cmdLine != null) {
            LogUtil.debug("X51Game", "param: $gameId")

            val id = getIdFromGameCmdLine(cmdLine)
            val cmdBody = formatIdipCmdBody(cmdLine)
            if (id.isNotEmpty() && cmdBody.isNotEmpty()) {
                LogUtil.debug("X51Game", "onAuth $gameId $id")
                api.loginAuthByIdip(gameId, id, "mgc", cmdBody, cgAuthorizedResultListener)
                return
            }
        }
        cgAuthorizedResultListener.onError(8, 70001, 0)
    }

    /**
     * Blocks on a network request, so it is called from doAsync in this file. A non-zero code, a
     * missing key or a parse failure all give onFinish(false, 0, 0). The time values are passed on
     * as minutes, read from the left_free_minute and left_paid_minute fields.
     */
    override fun onQueryPaidGameTime(
        context: Context,
        token: String,
        onFinish: (success: Boolean, freeTimeLeft: Int, paidTimeLeft: Int) -> Unit
    ) {
        // The timestamp makes each request URL unique.
        val url = if (debug) {
            "https://portal-test.zennorio.example/capi/user/x5time?gameid=${gameId}&timestamp=${System.currentTimeMillis()}"
        } else {
            "https://portal.zennorio.example/capi/user/x5time?gameid=${gameId}&timestamp=${System.currentTimeMillis()}"
        }

        val resp = HttpRequestUtil.requestWithCookies(
            url,
            mapOf("start_token" to token)
        )

        try {
            val json = Json.parseToJsonElement(resp)
            val code = json.jsonObject["code"]!!.jsonPrimitive.int
            val msg = json.jsonObject["message"]!!.jsonPrimitive.content
            LogUtil.info("X51Game", "request x5time return code $code message $msg")
            if (code == 0) {
                val paidTime = json.jsonObject["data"]!!.jsonObject
                val freeMinuteLeft = paidTime["left_free_minute"]!!.jsonPrimitive.int
                val paidMinuteLeft = paidTime["left_paid_minute"]!!.jsonPrimitive.int
                onFinish(true, freeMinuteLeft, paidMinuteLeft)
            } else {
                onFinish(false, 0, 0)
                LogUtil.error("X51Game", "Error when QueryPaidGameTime return code $code message $msg")
            }
        } catch (t: Throwable) {
            onFinish(false, 0, 0)
            LogUtil.errorWithThrowable("X51Game", "Error when QueryPaidGameTime ${t.message}", t)
        }
    }

    /**
     * Tries every URL even after a failure, and success becomes false if any single download
     * fails. Each file goes to cacheDir under url.md5(), which is the same path onSetupGuideView
     * reads.
     */
    override fun onLoadResource(context: Context, onFinish: (success: Boolean) -> Unit) {
        var success = true
        val timeCost = measureMillis {
            TUTORIAL_URLS.forEach { url ->
                val file = File(context.cacheDir.path, url.md5())
                val downloadCostTime = measureMillis {
                    if (FileDownloadUtil.downloadFile(url, file).not()) {
                        LogUtil.warn("X51Game", "onLoadResource download file from $url failed")
                        success = false
                    }
                }
                LogUtil.debug("X51Game", "onLoadResource download file from $url in $downloadCostTime" + "ms")
            }
        }
        LogUtil.debug("X51Game", "onLoadResource finished with result $success in $timeCost" + "ms")
        onFinish(success)
    }

    override fun onSetupGameSettings(api: StartAPI) {
        // 配置手机端启动云游戏云端参数
        api.setVideoParam(1080, 30, 1)
    }

    /**
     * Requires context to be an Activity because of the cast for the notch height, and the intent
     * is expected to carry the token used by the updater.
     */
    override fun onSetupSideMenu(
        context: Context,
        intent: Intent,
        sideContainer: View,
        sideMenu: StartSideMenuWidget
    ) {
        // 设置左侧菜单栏UI
        sideMenu.setMenuBackgroundResource(R.drawable.ic_side_menu_bkg)

        // 动态设置左侧菜单栏大小
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        if (null != windowManager) {
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)
            // Measured in real pixels, so a landscape 2400x1080 screen gives longEdge 2400 and
            // shortEdge 1080 in either orientation.
            val longEdge = max(displayMetrics.widthPixels, displayMetrics.heightPixels).toFloat()
            val shortEdge = min(displayMetrics.widthPixels, displayMetrics.heightPixels)
            // The 4:3 picture fills the short edge, so it is 1080 * 4/3 = 1440 wide, leaving
            // sideWidth (2400 - 1440) / 2 = 480 on each side.
            val gameWidth = shortEdge * ASPECT_RATIO
            val sideWidth = (longEdge - gameWidth) / 2

            val notchHeight = NotchCompatUtil.getNotchHeight(context as Activity)
            // Part of the side band not covered by the notch. With a 400 px notch that is 80.
            val blackWidth = sideWidth - notchHeight
            // 黑边占比过小时加宽侧边栏
            val (sideContainerWidth, notchContainerWidth, blackContainerWidth) =
                if (blackWidth / longEdge < NOTCH_THRESHOLD) {
                    Triple((gameWidth * 0.09 + sideWidth).toInt(), notchHeight, blackWidth.toInt())
                } else {
                    Triple(sideWidth.toInt(), notchHeight, 0)
                }
            LogUtil.debug(
                "X51Game",
                "onSetupSideMenu sideContainerWidth $sideContainerWidth notchContainerWidth $notchContainerWidth " +
                    "blackContainerWidth $blackContainerWidth"
            )
            sideContainer.updateLayoutParams<ViewGroup.LayoutParams> {
                width = sideContainerWidth
            }
            // These child views are optional, and the safe call skips a layout that lacks them.
            sideContainer.findViewById<View>(R.id.notch_container)?.updateLayoutParams<ViewGroup.LayoutParams> {
                width = notchContainerWidth
            }
            sideContainer.findViewById<View>(R.id.black_container)?.updateLayoutParams<ViewGroup.LayoutParams> {
                width = blackContainerWidth
            }
        }

        // 设置分辨率
        sideMenu.addResolution(1920, 1080, true)
        sideMenu.addResolution(1280, 720)
        sideMenu.addResolution(1024, 576)

        // 设置帧率
        sideMenu.addFps(30, true)
        sideMenu.addFps(60)

        // 绑定更新器
        sideMenu.setUpdater(object : StartSideMenuWidget.StartSideMenuUpdater {
            // Without a token the query is skipped and the menu keeps its current values.
            override fun onUpdateMenu(widget: StartSideMenuWidget) {
                // 查询剩余游戏时长
                val token = intent.getStringExtra("token") ?: return

                sideMenu.doAsync {
                    // The callback runs on the doAsync worker, so uiThread is needed before
                    // touching the widget.
                    onQueryPaidGameTime(context, token) { success, freeTimeLeft, paidTimeLeft ->
                        uiThread {
                            if (success) {
                                // The server returning -1 for both values is treated as the signal
                                // to hide the pay layout.
                                if (freeTimeLeft == -1 && paidTimeLeft == -1) {
                                    // 隐藏充值布局
                                    sideMenu.showPayLayout(false)
                                } else {
                                    // 设置剩余免费时长
                                    sideMenu.setFreeMinute(freeTimeLeft)
                                    // 设置剩余充值时长
                                    sideMenu.setPaidMinute(paidTimeLeft)
                                }
                            } else {
                                // 充值状态查询失败
                                sideMenu.showPayTimeError(true)
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onSetupGameView(context: Context, gameView: StartGameView, api: StartAPI) {
        // 设置游戏画面缩放比例为4:3
        api.scaleView(ASPECT_RATIO)
        // 打开摇杆随手打模式
        api.setClickMoveEnabled(true)
    }

    /**
     * A missing or non-regular cached file is only logged and left out, and setupPages still runs
     * with whatever videos were added.
     */
    override fun onSetupGuideView(context: Context, guideView: StartGuideView) {
        TUTORIAL_URLS.forEach { url ->
            val file = File(context.cacheDir.path, url.md5())
            if (file.isFile && file.exists()) {
                guideView.addVideo(file.path)
            } else {
                LogUtil.warn("X51Game", "onSetupGuideView file $file not exists")
            }
        }
        // 启用指引页
        guideView.setupPages()
    }

    override fun onStartWebView(
        activity: Activity,
        userId: String,
        url: String?,
        cookie: HashMap<String, String>
    ) {
        val payUrl = if (debug) {
            "https://portal-test.zennorio.example/act/#/x5/pay?gameid=$gameId"
        } else {
            "https://portal.zennorio.example/act/#/x5/pay?gameid=$gameId"
        }
        // A caller-supplied URL takes priority, and the pay page for this gameId is used only when
        // url is null.
        StartZennoRioWebActivity.startWebActivity(activity, userId, url ?: payUrl, cookie)
    }

    /**
     * Builds the query body for the login call. Only tokens with exactly one colon are kept, each
     * key and value is trimmed, and a repeated key keeps its last value. Returns "" unless openId,
     * openKey, area and xvip_lv are all present and non-empty.
     */
    private fun formatIdipCmdBody(input: String): String {
        if (input.isEmpty()) {
            return ""
        }

        val keyValuePairs = mutableMapOf<String, String>()
        input.split(" ").forEach { e ->
            e.split(":").run {
                if (size == 2) {
                    keyValuePairs[this[0].trim()] = this[1].trim()
                }
            }
        }

        // 检查 key 是否存在且 value 不为空
        val hasRequiredKeys = listOf("openId", "openKey", "area", "xvip_lv").all { key ->
            key in keyValuePairs && keyValuePairs[key]!!.isNotEmpty()
        }

        if (!hasRequiredKeys) {
            return ""
        }

        var cmdBody = "cmd=155333"
        // mutableMapOf keeps insertion order, so parameters follow their order in the input, and
        // keys other than the four are dropped. "openId:a openKey:b area:1 xvip_lv:2" gives
        // "cmd=155333&openid=a&openkey=b&area=1&xvip_lv=2".
        keyValuePairs.forEach {
            when (it.key) {
                "openId" -> {
                    cmdBody += "&openid=${it.value}"
                }
                "openKey" -> {
                    cmdBody += "&openkey=${it.value}"
                }
                "area" -> {
                    cmdBody += "&area=${it.value}"
                }
                "xvip_lv" -> {
                    cmdBody += "&xvip_lv=${it.value}"
                }
            }
        }

        return cmdBody
    }
}
