package com.tencent.start.api.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.login.LoginCallback

/**
 * A login platform: results go to the callback given to register.
 */
interface LoginAPI {
    fun register(callback: LoginCallback)

    fun isQQInstalled(context: Context): Boolean

    fun login(activity: Activity)

    /**
     * The hosting activity forwards its results here; an implementation may ignore them.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun recycle()
}
