/*
 * Wraps one shared OkHttpClient for text HTTP calls that log their errors through LogHelper. The
 * blocking get and post return the response body or null. getAsync and postAsync run the same
 * blocking call in a coroutine on the IO dispatcher and hand the body to a callback. downloadAsync
 * streams a response into a file and reports to a DownloadListener. All calls go through the
 * client's dispatcher, so cancelAll reaches any of them still in flight.
 */
package app.device.network

import android.util.Log
import app.log.LogHelper
import app.ui.helpers.joinStrings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

object HttpUtil {

    private val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

    /**
     * Its connection pool and dispatcher back every request here, including the short-lived copy
     * that get builds.
     */
    private val client = OkHttpClient()

    /**
     * Blocks the calling thread. Timeouts are in milliseconds and apply only to this call, because
     * newBuilder copies the shared client into a one-off client. The body is returned for any
     * status code, including errors, and null comes only from an IOException.
     */
    fun get(url: String, timeoutConnect: Long = 10000L, timeoutRead: Long = 10000L) : String? {

        Log.d("HttpUtil", "get url: $url")
        val request = Request.Builder().url(url).build()
        val response: Response
        try {
            response = client.newBuilder()
                .connectTimeout(timeoutConnect, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutRead, TimeUnit.MILLISECONDS)
                .build()
                .newCall(request).execute()
        } catch (e: IOException) {
            LogHelper.logError(e, "HttpUtil Exception when get ".joinStrings(url))
            return null
        }
        try {
            // use closes the response and frees its connection, whether string() returns or
            // throws.
            response.use {
                return it.body!!.string()
            }
        } catch (e: IOException) {
            LogHelper.logError(e, "HttpUtil Exception when get ".joinStrings(url))
        }
        return null
    }

    /**
     * Blocks the calling thread and uses the shared client's default timeouts. As in get, the body
     * comes back whatever the status, and null only after an IOException.
     */
    fun post(url: String, json: String) : String? {

        Log.d("HttpUtil", "post url: $url json: $json")
        val body = json.toRequestBody(JSON)
        val request = Request.Builder().url(url).post(body).build()
        try {
            client.newCall(request).execute().use { response ->
                return response.body!!.string()
            }
        } catch (e: IOException) {
            LogHelper.logError(e, "HttpUtil Exception when post $url $json")
        }
        return null
    }

    /**
     * Returns at once, so callback and exceptionHandler run on a background IO thread. A non-2xx
     * status gives callback(null), while an IOException goes only to exceptionHandler, so with no
     * handler the caller hears nothing.
     */
    fun getAsync(url: String, callback: (result: String?) -> Unit, exceptionHandler: ((Exception) -> Unit)? = null) {

        Log.d("HttpUtil", "getAsync url: $url")
        val request  = Request.Builder().url(url).build()

        GlobalScope.launch(Dispatchers.IO) {
            try {
                client.newCall(request).execute().use {
                    if (it.isSuccessful) {
                        callback(it.body!!.string())
                    } else {
                        callback(null)
                    }
                }
            } catch (e: IOException) {
                exceptionHandler?.invoke(e)
            }
        }
    }

    /**
     * Same flow as getAsync, with the JSON body sent as a POST.
     */
    fun postAsync(url: String, json:String, callback: (result: String?) -> Unit, exceptionHandler: ((Exception) -> Unit)? = null) {

        Log.d("HttpUtil", "postAsync url: $url json: $json")

        val body = json.toRequestBody(JSON)
        val request = Request.Builder().url(url).post(body).build()

        GlobalScope.launch(Dispatchers.IO) {
            try {
                client.newCall(request).execute().use {
                    if (it.isSuccessful) {
                        callback(it.body!!.string())
                    } else {
                        callback(null)
                    }
                }
            } catch (e: IOException) {
                exceptionHandler?.invoke(e)
            }
        }
    }

    /**
     * The call is queued on OkHttp's own dispatcher, not in a coroutine, and the listener is
     * called on that dispatcher's thread. Code -1 means the request failed or got a non-2xx
     * status, and -2 means reading the body or writing the file threw.
     */
    fun downloadAsync(url: String, cachePath: String, downloadListener: DownloadListener) {
        val request = Request.Builder()
            .url(url).get().build()
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                downloadListener.onError(-1)
                LogHelper.logError(e, "HttpUtil Exception when downloadAsync1 $url")
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    // This branch never reads the body, so closing here is what frees the
                    // connection.
                    response.close()
                    downloadListener.onError(-1)
                    return
                }
                val inputStream = response.body!!.byteStream()
                val totalSize = response.body!!.contentLength()
                val dstFile = File(cachePath)
                // A missing file is created along with one missing parent directory, and
                // FileOutputStream overwrites an existing file from its start.
                if (!dstFile.exists()) {
                    dstFile.parentFile.mkdir()
                    dstFile.createNewFile()
                }
                try {
                    val fos = FileOutputStream(dstFile)
                    val buf = ByteArray(1024)
                    var bytes = inputStream.read(buf)
                    var current = 0.toLong()
                    while (bytes != -1) {
                        fos.write(buf, 0, bytes)
                        current += bytes
                        bytes = inputStream.read(buf)
                        // Progress is per mille of contentLength, so after 512 of 2048 bytes it is
                        // 512*1000/2048 = 250. The last chunk brings it to 1000 when the byte
                        // count matches the header.
                        downloadListener.onProgress((current * 1000 / totalSize).toInt())
                    }
                    downloadListener.onSuccess(dstFile.absolutePath)
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    downloadListener.onError(-2)
                    LogHelper.logError(e, "HttpUtil Exception when downloadAsync2 $url")
                }
            }
        })
    }

    /**
     * Receives downloadAsync's progress in per mille, the saved file's absolute path, and the -1
     * or -2 error codes.
     */
    interface DownloadListener {
        fun onError(code: Int)
        fun onProgress(progress: Int)
        fun onSuccess(path: String)
    }

    /**
     * Cancels queued and running calls on the shared dispatcher, including get's calls, because
     * newBuilder shares it.
     */
    fun cancelAll() {
        client.dispatcher.cancelAll()
    }
}
