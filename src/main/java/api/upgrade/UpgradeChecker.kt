/*
 * Asks a remote configuration endpoint whether a newer app version exists and reports the result
 * through UpgradeStatusListener. checkUpgrade builds the request URL, reads the configs entry for
 * businessTypes, and parses its value as a nested JSON string holding the release details.
 * isNumeric and compareAppVersion then decide whether the app is older. onError goes with a false
 * return, and onUpgrade goes with a true return.
 */
package api.upgrade

import app.device.network.HttpUtil
import app.log.LogHelper
import app.prefs.PrefsStore
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.regex.Pattern

/**
 * Asks the cloud configuration for the latest version; a cloudApiHost stored in storage, such as a
 * server on this machine, takes the place of both hosts.
 */
class UpgradeChecker(private val storage: PrefsStore? = null) {

    companion object {
        const val ERROR_INVALID_RESPONSE = 1
        const val ERROR_EXCEPTION = 2
    }

    /**
     * onUpgrade gets isHaveNewVersion false both when the server gives no usable config and when
     * the app is current. In the first case the strings stay empty and the flags stay false.
     */
    interface UpgradeStatusListener {
        fun onError(code: Int)
        fun onUpgrade(isHaveNewVersion: Boolean, md5: String, forceUpdate: Boolean, currentVersion: String, latestVersion: String, downUrl: String, showFeatures: Boolean, features: String, cleanInstall: Boolean)
    }

    fun checkUpgrade(
        debug: Boolean,
        userId: String,
        versionName: String,
        businessTypes: String,
        statusListener: UpgradeStatusListener
    ): Boolean {
        var md5 = ""
        var currentVersion = ""
        var latestVersion = ""

        var downUrl = ""
        var features = ""
        var forceUpdate = false
        var showFeatures = false
        var cleanInstall = false

        LogHelper.i("[upgrade]checkUpgrade. request userid=$userId biztypes=$businessTypes")

        // A stored cloudApiHost overrides both built-in hosts whatever debug is.
        val requestUrl = storage?.getString("cloudApiHost", null) ?: if (debug) "https://test-api.zennorio.example" else "https://api.zennorio.example"
        val responseStr = HttpUtil.get("$requestUrl/cfg/get?gameid=&clienttype=3&devicetype=&userid=$userId&biztypes=$businessTypes")
        if (responseStr.isNullOrEmpty()) {
            statusListener.onError(ERROR_INVALID_RESPONSE)
            LogHelper.w("[upgrade]checkUpgrade. response invalid. NullOrEmpty")
            return false
        }

        LogHelper.i("[upgrade]checkUpgrade. response=$responseStr")
        // runCatching is inline, so the return true below exits checkUpgrade directly. Any parse
        // failure, including a missing required key hitting !!, ends in onFailure as
        // ERROR_EXCEPTION.
        runCatching {
            val responseJson = Json.parseToJsonElement(responseStr).jsonObject
            val retCode = responseJson["ret_code"]!!.jsonPrimitive.int

            if (retCode == 200 && responseJson["configs"] != null) {
                val configJson = responseJson["configs"]!!.jsonObject
                // businessTypes serves as both the query value and the key into configs.
                val businessJson = configJson[businessTypes]!!.jsonObject
                val valueJson = businessJson["value"]!!.jsonPrimitive.content
                val valueJsonObject = Json.parseToJsonElement(valueJson).jsonObject
                md5 = valueJsonObject["md5"]!!.jsonPrimitive.content
                latestVersion = valueJsonObject["latestversion"]!!.jsonPrimitive.content
                downUrl = valueJsonObject["downloadurl"]!!.jsonPrimitive.content
                features = valueJsonObject["whatsnew"]!!.jsonPrimitive.content
                // When forceupdate or showfeatures is absent, it defaults to true; an absent
                // cleanInstall defaults to false.
                forceUpdate = valueJsonObject["forceupdate"]?.jsonPrimitive?.boolean ?: true
                showFeatures = valueJsonObject["showfeatures"]?.jsonPrimitive?.boolean ?: true
                cleanInstall = valueJsonObject["cleanInstall"]?.jsonPrimitive?.boolean ?: false

                // A non-numeric versionName such as "1.2-beta" never counts as outdated. It falls
                // through to onUpgrade(false) with the parsed fields.
                if (versionName.isNumeric() && compareAppVersion(versionName, latestVersion) < 0) {
                    currentVersion = versionName
                    statusListener.onUpgrade(true, md5, forceUpdate, currentVersion, latestVersion, downUrl, showFeatures, features, cleanInstall)
                    return true
                }
            }
        }.onFailure {
            LogHelper.e(it, "[upgrade]checkUpgrade. response invalid. ${it.message}")
            statusListener.onError(ERROR_EXCEPTION)
            return false
        }

        currentVersion = versionName
        statusListener.onUpgrade(false, md5, forceUpdate, currentVersion, latestVersion, downUrl, showFeatures, features, cleanInstall)
        return true
    }

    /**
     * 判断是否为数字版本号格式
     */
    private fun String.isNumeric() : Boolean {
        // Needs at least two dot-separated digit groups: "1.2" matches, while "12" and "1.2." do
        // not.
        val pattern = Pattern.compile("[0-9]+(\\.[0-9]+)+")
        return pattern.matcher(this).matches()
    }

    /**
     * 比较两个版本号的大小
     * @param v1 版本号1
     * @param v2 版本号2
     * @return <0 (v1<v2), 0 (v1==v2), >0 (v1>v2)
     */
    private fun compareAppVersion(v1: String, v2: String): Int {
        val thisParts = v1.split("\\.".toRegex()).toTypedArray()
        val thatParts = v2.split("\\.".toRegex()).toTypedArray()
        val length = Math.min(thisParts.size, thatParts.size)
        var diff = 0
        // Segments are compared by length first and then as strings, which orders digit strings
        // numerically. For example, "1.9" vs "1.10" stops at the second segment with 1 - 2 = -1. A
        // leading zero makes a segment count as larger.
        for (i in 0 until length) {
            diff = (thisParts[i].length - thatParts[i].length)
            if (diff != 0) {
                break
            }
            diff = thisParts[i].compareTo(thatParts[i])
            if (diff != 0) {
                break
            }
        }
        // If all shared segments match, the version with more segments is larger: "1.2" vs "1.2.0"
        // gives -1. Only the sign of the result carries meaning.
        diff = if (diff != 0) diff else (thisParts.size - thatParts.size)

        return diff
    }
}
