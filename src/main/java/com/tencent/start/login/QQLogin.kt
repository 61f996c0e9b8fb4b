/*
 * Signs in with QQ through QQConnect and passes results to the callback given to register. login
 * creates the service once and keeps it until recycle. Its listener turns completion, error and
 * cancel into the matching LoginCallback calls.
 */
package com.tencent.start.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.login.LoginCallback
import app.login.LoginResult
import app.login.LoginType
import com.tencent.start.api.login.LoginAPI
import com.tencent.start.api.login.LoginToken
import kotlinx.serialization.Serializable
import qq.connect.QQConnect

/**
 * QQ login through the QQ sign-in service. A service instance lives from login to recycle.
 */
class QQLogin(private val appId: String) : LoginAPI {

    @Serializable
    data class QQLoginToken(val openId: String, val accessToken: String) : LoginToken

    private var callback: LoginCallback? = null
    private var service: QQConnect? = null

    override fun register(callback: LoginCallback) {
        this.callback = callback
    }

    /**
     * Creates a separate QQConnect just for this check; the cached service is neither used nor
     * stored.
     */
    override fun isQQInstalled(context: Context): Boolean = QQConnect(appId, context).isQQInstalled()

    override fun login(activity: Activity) {
        val qq = service ?: QQConnect(appId, activity.applicationContext).also { service = it }
        qq.login(activity, object : QQConnect.Listener {
            override fun onComplete(openId: String, accessToken: String) {
                // callback is read when the answer arrives, so a later register takes effect; with
                // no callback registered, the result is dropped.
                callback?.onSuccess(LoginResult(LoginType.QQ, QQLoginToken(openId, accessToken)))
            }

            override fun onError(code: Int, message: String) {
                callback?.onError(Exception("QQ login error $code: $message"))
            }

            override fun onCancel() {
                callback?.onCancel()
            }
        })
    }

    // The service answers login directly; no QQ activity result comes back here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * Only drops the service, so the next login creates a new one; the registered callback stays.
     */
    override fun recycle() {
        service = null
    }
}
