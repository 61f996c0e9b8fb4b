/*
 * Adapts the generic StartGame flow to one title by supplying auth, billing queries, resource
 * caching and view layout. The command-line string from the launch intent is parsed twice: once
 * into an account id and once into an IDIP request body, and both must be non-empty before
 * loginAuthByIdip runs. onLoadResource downloads the guide videos into the cache directory under
 * the MD5 of each URL. onSetupGuideView later reads those same paths, so it only finds the files
 * that loading stored. The side menu sizes its containers from the 1.6 aspect ratio that
 * onSetupGameView passes to scaleView, and it refreshes paid time through onQueryPaidGameTime on a
 * background thread.
 */
package com.tencent.start.uicomponent.game

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.tencent.start.sdk.CGAuthorizedResultListener
import com.tencent.start.sdk.StartGameView
import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.activity.StartZennoRioWebActivity
import com.tencent.start.uicomponent.activity2.md5
import com.tencent.start.uicomponent.activity2.measureMillis
import com.tencent.start.uicomponent.api.game.StartAPI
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

class X52Game(gameId: String, debug: Boolean) : StartGame(gameId, debug) {

    companion object {
        /**
         * onLoadResource and onSetupGuideView both derive file names from these URLs, and their
         * list order is the order in which guide videos are added.
         */
        val VIDEO_URLS =
            listOf(
                "https://media.game.example/share/video/gunlun.webm",
                "https://media.game.example/share/video/youjian.webm",
                "https://media.game.example/share/video/suofang.webm",
            )

        const val TEST_PAY_URL = "https://my-test.portal.example/act/#/x5/pay"
        /**
         * Width-to-height ratio of the game picture; the side menu width math and scaleView both
         * use it.
         */
        const val ASPECT_RATIO = 1.6f
        /**
         * Threshold on the leftover side width as a fraction of the long screen edge; below it the
         * side menu gets extra indentation.
         */
        const val MIN_NOTCH_RATIO = 0.05f
    }

    /**
     * Splits on spaces and then colons, and returns at the first token whose key is ACCOUNT. For
     * example, "AREA:3 ACCOUNT:42" yields "200001_42". An empty string or a line with no ACCOUNT
     * key yields "".
     */
    private fun getIdFromGameCmdLine(cmdLine: String): String {
        if (cmdLine.isEmpty()) {
            return ""
        } else {
            val params = cmdLine.split(" ")
            for (param in params) {
                val keyValue = param.split(":")
                val key = keyValue[0]
                if (key == "ACCOUNT") {
                    return "200001_${keyValue[1]}"
                }
            }
            return ""
        }
    }

    /**
     * 账户体系调用游戏启动服务器的IDIP接口发起认证
     */
    override fun onAuth(
        context: Context,
        intent: Intent,
        api: StartAPI,
        cgAuthorizedResultListener: CGAuthorizedResultListener
    ) {
        val gameId = intent.getStringExtra("gameId")
        val cmdLine = intent.getStringExtra("cmdLine")
        // A missing extra is reported through the same error codes as a failed parse below.
        if (gameId == null || cmdLine == null) {
            cgAuthorizedResultListener.onError(8, 70002, 0)
            return
        }

        LogUtil.debug("X52Game", "param: $gameId")

        // 根据游戏类型获取用户视角的Id
        val openId = getIdFromGameCmdLine(cmdLine)
        // 格式化body参数
        val cmdBody = formatIdipCmdBody(cmdLine)

        // Both values are empty-checked because either parse can fail independently, for example
        // when ACCOUNT is present but AREA or SKEY is missing.
        if (openId.isNotEmpty() && cmdBody.isNotEmpty()) {
            LogUtil.debug("X52Game", "onAuth $gameId $openId")
            api.loginAuthByIdip(gameId, openId, "x52", cmdBody, cgAuthorizedResultListener)
            return
        }

        cgAuthorizedResultListener.onError(8, 70002, 0)
    }

    /**
     * 调用http接口，查询用户剩余的免费时间和付费时间
     */
    override fun onQueryPaidGameTime(
        context: Context,
        token: String,
        onFinish: (Boolean, Int, Int) -> Unit
    ) {
        // The timestamp query parameter makes each request URL distinct; debug picks the test
        // host. The request runs synchronously on the calling thread, which the side menu handles
        // by invoking it inside doAsync.
        val url = "https://${if (debug) "my-test.portal.example" else "my.portal.example"}" +
            "/capi/user/x5time?gameid=$gameId&timestamp=${System.currentTimeMillis()}"

        // 增加cookie
        val cookies = mapOf("start_token" to token)

        val response = HttpRequestUtil.requestWithCookies(url, cookies)

        try {
            // Any exception, including a missing code, message or data field hitting the !!
            // operator, lands in the catch block and becomes onFinish(false, 0, 0).
            val responseBody = Json.parseToJsonElement(response)
            val errorCode = responseBody.jsonObject["code"]!!.jsonPrimitive.int
            val errorMessage = responseBody.jsonObject["message"]!!.jsonPrimitive.content
            LogUtil.info("X52Game", "request x5time return code $errorCode message $errorMessage")
            if (errorCode == 0) {
                // Only code 0 reports success. The side menu treats free and paid both equal to -1
                // as a signal to hide the pay layout.
                onFinish(
                    true,
                    responseBody.jsonObject["data"]!!.jsonObject["left_free_minute"]!!.jsonPrimitive.int,
                    responseBody.jsonObject["data"]!!.jsonObject["left_paid_minute"]!!.jsonPrimitive.int
                )
            } else {
                onFinish(false, 0, 0)
                LogUtil.error("X52Game", "Error when QueryPaidGameTime return code $errorCode message $errorMessage")
            }
        } catch (e: Throwable) {
            onFinish(false, 0, 0)
            LogUtil.errorWithThrowable("X52Game", "Error when QueryPaidGameTime ${e.message}", e)
        }
    }

    override fun onLoadResource(context: Context, onFinish: (Boolean) -> Unit) {
        var result = true
        // Every URL is attempted even after a failure. The overall result becomes false if any
        // single download fails, so one missing video fails the whole load.
        val elapsed = measureMillis {
            // 文件下载流程
            for (url in VIDEO_URLS) {
                // The cache file name is the MD5 of the URL; onSetupGuideView must compute the
                // same name to find it.
                val resFile = File(context.cacheDir.path, url.md5())
                val downloadCostTime =
                    measureMillis {
                        val downloadResult = FileDownloadUtil.downloadFile(url, resFile)
                        if (!downloadResult) {
                            LogUtil.warn("X52Game", "onLoadResource download file from $url failed")
                            result = false
                        }
                    }
                LogUtil.debug("X52Game", "onLoadResource download file from $url in ${downloadCostTime}ms")
            }
        }
        LogUtil.debug("X52Game", "onLoadResource finished with result $result in ${elapsed}ms")
        onFinish(result)
    }

    override fun onSetupGameSettings(api: StartAPI) {
        api.setVideoParam(1080, 30, 1)
    }

    override fun onSetupSideMenu(
        context: Context,
        intent: Intent,
        sideContainer: View,
        sideMenu: StartSideMenuWidget
    ) {
        sideMenu.setMenuBackgroundResource(R.drawable.ic_side_menu_bkg)
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        if (windowManager != null) {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)
            // Orientation-independent: the long edge is the width available in landscape. For
            // example, on 1920x1080 the picture is 1080*1.6 = 1728 wide, leaving (1920-1728)/2 =
            // 96 per side.
            val maxScreen = max(displayMetrics.widthPixels, displayMetrics.heightPixels)
            val minScreen = min(displayMetrics.widthPixels, displayMetrics.heightPixels)
            val realWidth = minScreen * ASPECT_RATIO   // 实际应该显示在窗口内的宽度
            val sideContainerWidth = (maxScreen - realWidth) / 2    // 侧边栏窗口宽度
            val notchHeight = NotchCompatUtil.getNotchHeight(context as Activity?)
            // Side width minus notch. With a 10 px notch on 1920x1080: 86/1920 ≈ 0.045 < 0.05, so
            // outSide = 96 + 0.09*1728 = 251, notch 10, black 86. With no notch, 96/1920 = 0.05 is
            // not below the threshold, so the else branch gives 96, 0, 0.
            val widthSum = sideContainerWidth - notchHeight
            val (outSide, innerNotch, blackScreen) =
                if (widthSum / maxScreen < MIN_NOTCH_RATIO) {
                    // 增加缩进，占实际显示宽度的0.09
                    Triple((sideContainerWidth + 0.09 * realWidth).toInt(), notchHeight, widthSum.toInt())
                } else {
                    Triple(sideContainerWidth.toInt(), notchHeight, 0)
                }

            LogUtil.debug(
                "X52Game",
                "onSetupSideMenu sideContainerWidth $outSide " +
                    "notchContainerWidth $innerNotch " +
                    "blackContainerWidth $blackScreen"
            )

            // 设置侧边栏窗口宽度
            var params = sideContainer.layoutParams
            // The width is written back through setLayoutParams so the view is re-laid out with
            // the new width.
            params.width = outSide
            sideContainer.layoutParams = params

            // Child containers are optional; if the layout lacks either id, that width is simply
            // not applied.
            val llHeader = sideContainer.findViewById<View>(R.id.notch_container)
            llHeader?.apply {
                // 设置刘海区域宽度
                layoutParams = this.layoutParams.apply { width = innerNotch }
            }

            val black = sideContainer.findViewById<View>(R.id.black_container)
            black?.apply {
                // 设置黑边宽度
                layoutParams = this.layoutParams.apply { width = blackScreen }
            }
        }

        // The entries passed true are the 1920x1080 resolution and 30 fps.
        sideMenu.addResolution(1920, 1080, true)
        sideMenu.addResolution(1280, 720)
        sideMenu.addResolution(1024, 576)
        sideMenu.addFps(30, true)
        sideMenu.addFps(60)

        sideMenu.setUpdater(
            object : StartSideMenuWidget.StartSideMenuUpdater {
                override fun onUpdateMenu(widget: StartSideMenuWidget) {
                    // Without a token extra the menu update does nothing. The blocking HTTP query
                    // runs off the UI thread, and uiThread posts the result back before any widget
                    // is touched.
                    intent.getStringExtra("token")?.let { startToken ->
                        sideMenu.doAsync {
                            onQueryPaidGameTime(context, startToken) { state, free, paid ->
                                uiThread {
                                    if (state) {
                                        // Success with both minutes at -1 hides the pay section
                                        // instead of showing the counts.
                                        if (free == -1 && paid == -1) {
                                            sideMenu.showPayLayout(false)
                                        } else {
                                            sideMenu.setFreeMinute(free)
                                            sideMenu.setPaidMinute(paid)
                                        }
                                    } else {
                                        sideMenu.showPayTimeError(true)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        )
    }

    override fun onSetupGameView(context: Context, gameView: StartGameView, api: StartAPI) {
        api.scaleView(ASPECT_RATIO)
        api.setClickMoveEnabled(true)
    }

    override fun onSetupGuideView(context: Context, guideView: StartGuideView) {
        for (url in VIDEO_URLS) {
            val resFile = File(context.cacheDir.path, url.md5())
            // Files whose download failed are skipped with a warning, so the guide may show fewer
            // pages than there are URLs.
            if (resFile.isFile && resFile.exists()) {
                guideView.addVideo(resFile.path)
            } else {
                LogUtil.warn("X52Game", "onSetupGuideView file $resFile not exists")
            }
        }
        guideView.setupPages()
    }

    override fun onStartWebView(
        activity: Activity,
        userId: String,
        url: String?,
        cookie: HashMap<String, String>
    ) {
        // Used only when the caller passes no URL; debug selects the test host, and the game id is
        // appended as a query parameter.
        val defaultUrl =
            if (debug) {
                "https://my-test.portal.example/act/#/x5/pay?gameid=$gameId"
            } else {
                "https://my.portal.example/act/#/x5/pay?gameid=$gameId"
            }
        StartZennoRioWebActivity.startWebActivity(activity, userId, url ?: defaultUrl, cookie)
    }

    /**
     * 将cmdline转成IDIP认证的body参数，缺少AREA、SKEY或ACCOUNT时返回空串
     *
     * body参数
     * cmd=88487&source=11&serial=M-PAYO-20140414124009-583821&area=服务器id&skey=授权key&uin=操作账号id
     */
    private fun formatIdipCmdBody(cmdLine: String): String {
        var cmdBodyStr = ""
        val params = cmdLine
        if (params.isEmpty()) {
            return cmdBodyStr
        }

        // A LinkedHashMap keeps keys in first-seen order. A repeated key replaces the value but
        // keeps its original position, so the last value wins while the first position stays.
        val cmdLineMap: MutableMap<String, String> = LinkedHashMap()

        params.split(" ").forEach {
            val keyValue = it.split(":")
            // Tokens without exactly one colon are ignored, so a value containing a colon drops
            // the whole token.
            if (keyValue.size == 2) {
                val key = keyValue[0].trim()
                val value = keyValue[1].trim()
                cmdLineMap[key] = value
            }
        }

        val keys = listOf("AREA", "SKEY", "ACCOUNT")
        // All three keys must be present with non-empty values; otherwise the empty string is
        // returned and onAuth reports an error.
        if (keys.all { cmdLineMap.containsKey(it) && cmdLineMap[it]!!.isNotEmpty() }) {
            cmdBodyStr = "cmd=88487&source=11&serial=M-PAYO-20140414124009-583821"
            // Fields are appended in command-line order, not a fixed order. For example,
            // "ACCOUNT:42 AREA:3 SKEY:ab" produces the fixed prefix followed by
            // &uin=42&area=3&skey=ab; keys other than the three are dropped.
            for (param in cmdLineMap) {
                when (param.key) {
                    "AREA" -> cmdBodyStr = "$cmdBodyStr&area=${param.value}"
                    "SKEY" -> cmdBodyStr = "$cmdBodyStr&skey=${param.value}"
                    "ACCOUNT" -> cmdBodyStr = "$cmdBodyStr&uin=${param.value}"
                }
            }
        }

        return cmdBodyStr
    }
}
