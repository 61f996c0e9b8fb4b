/*
 * Stand-in for the QQ sign-in service (the QQ app and its SDK, not to be had here). It reports the
 * QQ app as installed and signs in at once: the openId is kept for this install and app id, the
 * access token is new for each sign-in.
 */
package qq.connect

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.security.SecureRandom
import java.util.UUID

class QQConnect(private val appId: String, private val context: Context) {

    interface Listener {
        fun onComplete(openId: String, accessToken: String)
        fun onError(code: Int, message: String)
        fun onCancel()
    }

    fun isQQInstalled(): Boolean = true

    /** Answers on the main thread, as the QQ app's reply would arrive. */
    fun login(activity: Activity, listener: Listener) {
        val prefs = context.getSharedPreferences("qq_connect", Context.MODE_PRIVATE)
        val openId = prefs.getString(appId, null)
            ?: UUID.randomUUID().toString().replace("-", "").uppercase().also {
                prefs.edit().putString(appId, it).apply()
            }
        val token = ByteArray(16).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02X".format(it) }
        Handler(Looper.getMainLooper()).post { listener.onComplete(openId, token) }
    }
}
