/*
 * Checks that LogUtil.debug and ErrorReporter.report produce lines seen through ShadowLog once
 * StartAPI.init has succeeded. The latch waits up to 5 s for the init callback. The debug line
 * must contain "<tag>message" and the report must contain its code and text.
 */
package com.tencent.start.uicomponent.api.game

import android.app.Application
import com.tencent.start.sdk.CGInitResultListener
import com.tencent.start.sdk.StartSDK
import com.tencent.start.uicomponent.util.ErrorReporter
import com.tencent.start.uicomponent.util.LogUtil
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartAPITest {
    @Test
    fun logLinesAndReportsReachTheSdk() {
        val inited = CountDownLatch(1)
        StartAPI(RuntimeEnvironment.getApplication()).init(0, "null", object : CGInitResultListener {
            // onError does nothing, so a failed init shows up only as the latch await returning
            // false.
            override fun onSuccess() = inited.countDown()
            override fun onError(module: Int, code: Int, subCode: Int) {}
        })
        assertTrue(inited.await(5, TimeUnit.SECONDS))
        LogUtil.debug("Launch", "step initSDK")
        ErrorReporter.report(27000, 0, "WIFI")
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("<Launch>step initSDK") })
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("27000") && it.msg.contains("WIFI") })
        StartSDK.unInit()
    }
}
