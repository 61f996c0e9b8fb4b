/*
 * Queries a config endpoint for a patch entry keyed by pay channel and version, then downloads the
 * patch and checks its MD5 before reporting success. checkPatch blocks until HttpUtil.get returns
 * and reports through the listener. The md5 and url it reports are meant to be passed to
 * downloadPatch, whose outcome arrives later through HttpUtil's download callback. The two methods
 * share no state, so the caller must carry values from one to the other.
 */
package app.bravotra

import app.device.network.HttpUtil
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import app.log.LogHelper
import app.prefs.PrefsStore
import java.io.File
import java.security.MessageDigest

/**
 * Checks for and downloads a hot patch; a cloudApiHost stored in storage, such as a server on this
 * machine, takes the place of both hosts.
 */
class BravoTra(private val storage: PrefsStore? = null) {

    /**
     * Receives results from both methods; onError gets one of the companion codes, or, from
     * downloadPatch, whatever code HttpUtil passes through unchanged.
     */
    interface BravoTraStatusListener {
        fun onCheckResult(hasUpgrade: Boolean, patchMd5: String, patchUrl: String)
        fun onDownloaded(md5: String)
        fun onError(err: Int)
    }

    companion object {
        const val ERROR_NETWORK = 1
        const val ERROR_PARSE = 2
    }

    /**
     * Returns false only when the response is null or empty or fails to parse. True covers both
     * "patch found" and "no patch", which the listener tells apart by hasUpgrade.
     */
    fun checkPatch(
            debug: Boolean,
            payChannel: String,
            userId: String,
            version: String,
            bravoTraStatusListener: BravoTraStatusListener
    ): Boolean {
        val host = storage?.getString("cloudApiHost", null) ?: if (debug) {
            "https://test-api.service.example"
        } else {
            "https://api.service.example"
        }

        // gameid and devicetype are sent empty. The biztypes value is the same key string looked
        // up in configs below, so the two must stay in step; for example, channel c and version
        // 1.2 give a key ending in c-1.2.
        val path = "/cfg/get?gameid=&clienttype=3&devicetype=&userid=" +
                "$userId&biztypes=tinker-patch-$payChannel-$version"

        val url = "$host$path"

        val response = HttpUtil.get(url)
        // A null or empty body counts as a network error, and no parsing is attempted.
        if (response.isNullOrEmpty()) {
            bravoTraStatusListener.onError(ERROR_NETWORK)
            return false
        }

        LogHelper.i("checkUpgrade. response=$response")
        try {
            val root = Json.parseToJsonElement(response).jsonObject
            // A missing ret_code throws and ends in the catch as ERROR_PARSE. A code other than
            // 200, or absent configs, falls through to the no-upgrade result instead.
            val lastResult = root["ret_code"]!!.jsonPrimitive.int == 200 && root["configs"] != null
            if (lastResult) {

                var md5 = ""
                var url = ""
                // Any key missing along this chain throws via !!, which the catch turns into
                // ERROR_PARSE rather than a no-upgrade result.
                val configs = root["configs"]!!.jsonObject
                // value 本身是 JSON 字符串，包含 md5 和 downloadurl
                val cfg = configs["tinker-patch-$payChannel-$version"]!!.jsonObject["value"]!!.jsonPrimitive.content
                val upgradeCfg = Json.parseToJsonElement(cfg)
                md5 = upgradeCfg.jsonObject["md5"]!!.jsonPrimitive.content
                url = upgradeCfg.jsonObject["downloadurl"]!!.jsonPrimitive.content
                bravoTraStatusListener.onCheckResult(true, md5, url)
                return true
            }
        } catch (throwable: Throwable) {
            LogHelper.e(throwable, "checkUpgrade. param invalid.")
            bravoTraStatusListener.onError(ERROR_PARSE)
            return false
        }

        // Reached only when ret_code is not 200 or configs is absent.
        bravoTraStatusListener.onCheckResult(false, "", "")
        return true
    }

    /**
     * Returns at once, and the listener is called later from HttpUtil's callback, on whatever
     * thread HttpUtil uses.
     */
    fun downloadPatch(url: String, path: String, md5: String, bravoTraStatusListener: BravoTraStatusListener) {
        HttpUtil.downloadAsync(url, path, object : HttpUtil.DownloadListener {
            override fun onSuccess(path: String) {
                val file = File(path)
                val matches = try {
                    // fileMd5 yields lowercase hex, so the expected value is trimmed and compared
                    // without regard to case; a read failure counts as a mismatch.
                    fileMd5(file).equals(md5.trim(), ignoreCase = true)
                } catch (throwable: Throwable) {
                    LogHelper.e(throwable, "downloadPatch. md5 check failed.")
                    false
                }
                if (!matches) {
                    LogHelper.i("downloadPatch. md5 mismatch, path=$path")
                    // A mismatched or unreadable file is deleted so it is not left at path; the
                    // listener then gets ERROR_NETWORK.
                    file.delete()
                    bravoTraStatusListener.onError(ERROR_NETWORK)
                    return
                }
                // Passes the expected md5 exactly as given, untrimmed.
                bravoTraStatusListener.onDownloaded(md5)
            }

            override fun onError(code: Int) {
                bravoTraStatusListener.onError(code)
            }

            override fun onProgress(progress: Int) {

            }
        })
    }

    /**
     * Streams the file in 8192-byte chunks so the whole patch is never held in memory. Each digest
     * byte becomes two lowercase hex digits, giving a 32-character string.
     */
    private fun fileMd5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read != -1) {
                digest.update(buffer, 0, read)
                read = input.read(buffer)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
