/*
 * Fetches string settings from a remote HTTP config service and returns the caller's default
 * whenever a value can't be had. Each method reads envType, and for getCfgString an optional
 * cloudApiHost, from the shared PrefsStore to pick a base URL. It then calls HttpUtil.get and
 * parses the JSON reply. The deprecated getString needs code 0 and returns "value". Both
 * getCfgString overloads need ret_code 200 and return configs[bizType].value. An empty reply, a
 * missing key or an unparsable field ends in defaultValue.
 */
package app.cloudconfig

import app.log.LogHelper
import app.prefs.PrefsStore
import app.device.network.HttpUtil
import com.tencent.start.BuildConfig
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * storage is read on every call, so a changed envType or cloudApiHost takes effect on the next
 * request.
 */
class CloudApi(@JvmField val storage: PrefsStore) {

    @Deprecated("/configuration/api/v1/get can no longer be used", ReplaceWith("getCfgString"))
    fun getString(key: String, accessCode: String, defaultValue: String?): String? = runCatching {
        // envType 0 selects the test environment
        val cloudEnv = storage.getInt("envType", BuildConfig.ENV_TYPE)
        val baseUrl = if (cloudEnv == 0) "https://test-api.cloudplay.example" else "https://api.cloudplay.example"
        val url = "$baseUrl/configuration/api/v1/get?key=$key&access_code=$accessCode"
        LogHelper.d("CloudAPI getString url: $url")
        val response = HttpUtil.get(url)
        // A null or empty body returns defaultValue before any JSON parsing.
        if (response.isNullOrEmpty()) return@runCatching defaultValue
        val json = Json.parseToJsonElement(response)
        // A missing key makes !! throw; runCatching catches it and getOrDefault returns
        // defaultValue, so a reply lacking msg or value fails even when code is 0.
        val code = json.jsonObject["code"]!!.jsonPrimitive.int
        val msg = json.jsonObject["msg"]!!.jsonPrimitive.content
        val value = json.jsonObject["value"]!!.jsonPrimitive.content
        if (code != 0) {
            LogHelper.e("Error when CloudAPI getString $key response code: $code message: $msg")
            return@runCatching defaultValue
        }
        value
    }.onFailure { LogHelper.e(it, "Error when CloudAPI getString $key") }
        .getOrDefault(defaultValue)

    /**
     * Passes networkType through as the networktype query parameter; otherwise it behaves the same
     * as the overload below.
     */
    fun getCfgString(bizType: String, userId: String, gameId: String = "", networkType: Int, defaultValue: String?): String? {
        try {
            val cloudEnv = storage.getInt("envType", BuildConfig.ENV_TYPE)
            // A stored cloudApiHost, such as a server on this machine, takes the place of both hosts.
            val baseUrl = storage.getString("cloudApiHost", null)
                ?: if (cloudEnv == 0) "https://test-api.cloudplay.example" else "https://api.cloudplay.example"
            val response = HttpUtil.get("$baseUrl/cfg/get?gameid=$gameId&networktype=$networkType&clienttype=3&devicetype=6&userid=$userId&biztypes=$bizType")
            if (response.isNullOrEmpty()) return defaultValue
            LogHelper.d("getCfgString. response=$response")
            val json = Json.parseToJsonElement(response)
            val retCode = json.jsonObject["ret_code"]!!.jsonPrimitive.int
            // Example: with bizType "x", the reply {"ret_code":200,"configs":{"x":{"value":"on"}}}
            // yields "on", while ret_code 404 yields defaultValue.
            if (retCode != 200 || json.jsonObject["configs"] == null)
                return defaultValue
            // A configs object with no bizType entry or no value makes !! throw, and the catch
            // below returns defaultValue.
            return json.jsonObject["configs"]!!.jsonObject[bizType]!!.jsonObject["value"]!!.jsonPrimitive.content
        } catch (e: Exception) {
            LogHelper.e(e, "GetCfgString error")
            return defaultValue
        }
    }

    fun getCfgString(bizType: String, userId: String, gameId: String = "", defaultValue: String?): String? {
        try {
            val cloudEnv = storage.getInt("envType", BuildConfig.ENV_TYPE)
            // A stored cloudApiHost, such as a server on this machine, takes the place of both hosts.
            val baseUrl = storage.getString("cloudApiHost", null)
                ?: if (cloudEnv == 0) "https://test-api.cloudplay.example" else "https://api.cloudplay.example"
            // Sends networktype with an empty value, which is the only difference from the
            // overload above.
            val response = HttpUtil.get("$baseUrl/cfg/get?gameid=$gameId&networktype=&clienttype=3&devicetype=6&userid=$userId&biztypes=$bizType")
            if (response.isNullOrEmpty()) return defaultValue
            LogHelper.d("getCfgString. response=$response")
            val json = Json.parseToJsonElement(response)
            val retCode = json.jsonObject["ret_code"]!!.jsonPrimitive.int
            if (retCode != 200 || json.jsonObject["configs"] == null)
                return defaultValue
            return json.jsonObject["configs"]!!.jsonObject[bizType]!!.jsonObject["value"]!!.jsonPrimitive.content
        } catch (e: Exception) {
            LogHelper.e(e, "GetCfgString error")
            return defaultValue
        }
    }
}
