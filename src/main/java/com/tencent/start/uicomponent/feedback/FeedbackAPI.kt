/*
 * Wraps the AiSee feedback SDK: creating an instance initializes it, after which callers attach
 * string properties keyed by the companion constants and send feedback. Sending first records host
 * app package details and the user ID, and the result is only logged.
 */
package com.tencent.start.uicomponent.feedback

import android.content.Context
import com.tencent.aisee.AiSee
import com.tencent.aisee.AiSeeConfig
import com.tencent.aisee.callback.SendFeedbackListener
import com.tencent.aisee.network.model.CallbackData
import com.tencent.start.uicomponent.util.LogUtil

class FeedbackAPI(
    val applicationContext: Context
) {

    companion object {
        const val gameIdKey = "gameId"
        const val processIdKey = "processId"
        const val instanceIdKey = "instanceId"
        const val errorCodeKey = "errorCode"
        const val blackListTypeKey = "blackListType"
        const val decoderTypeKey = "decoderType"
        const val launchStepKey = "launchStep"
        const val launchTimeoutKey = "launchTimeout"
        const val activityKey = "activity"
        const val activityTimeKey = "activityTime"
    }

    /**
     * This runs on every construction, so each new instance calls AiSee.init again;
     * shake-to-report is turned off.
     */
    init {
        AiSee.init(
            applicationContext,
            "YOUR_AISEE_APP_ID",
            false,
            AiSeeConfig.builder()
                .appId("YOUR_AISEE_APP_ID")
                .platformId(1)
                .publicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkmX6q5Au3+slsa2WBLOO1JzTTL7eMGPLWxuKttNXlR/gYc7mCJ6fuJGgnGUSbMaeiqrd8+37vxEW4U8DO33s8BvetrrQQjEGXepXiZ0yFi9cwLKpPR7UouCV9n2rIW8gvKtER6bKxr14SJ7l4BDOQSsm5ZJEJBSZLiLyul0dknsOcwZPVoE3HxnS3EZqotb9rJ5ZLFpijRIuW5P1IjJrLvSMnqamnciZccBVkpUOhy0Sh19xAy/aXLrC4yfvXk1mdwKn4lC5+GTdLcs2y0w6qHEvG5QsCB5xSzxiLUr69pRU7lIClHGibyfuw/w+/+W2z7QiAso8Xc6t7OczvqLqvQIDAQAB")
                .appVersion("0.10.203.3838")
                .canInvokeShake(false)
                .build()
        )
    }

    fun putProperties(
        key: String,
        value: String
    ) {
        // Properties go to AiSee's static setter rather than to this instance, so no per-instance
        // state is kept.
        AiSee.setProperty(key, value)
    }

    fun feedback(
        context: Context,
        userId: String
    ) {
        // Host app info is optional; failures are ignored
        runCatching {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            AiSee.setProperty("hostAppPackageName", packageInfo.packageName)
            AiSee.setProperty("hostAppVersionCode", packageInfo.versionCode.toString())
            AiSee.setProperty("hostAppVersionName", packageInfo.versionName)
        }
        // The user is set after the properties and before sending, so the submission carries this
        // user.
        AiSee.setUserId(userId)
        // Results arrive through the shared FeedbackCallback singleton, which only logs the
        // returned id.
        AiSee.getInstance().sendFeedback(context, FeedbackCallback)
    }

    object FeedbackCallback: SendFeedbackListener {
        override fun callback(data: CallbackData) {
            LogUtil.debug("FeedbackAPI", "sendFeedback CallbackData id ${data.id}")
        }
    }
}
