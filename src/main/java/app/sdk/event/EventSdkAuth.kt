/*
 * Carries an SDK authentication result: a success flag, module and error codes, and a user that
 * stays null unless assigned.
 */
package app.sdk.event

import app.data.game.LoginUser

data class EventSdkAuth(
        val success: Boolean,
        val module: Int = 0,
        val errorCode: Int = 0,
        val subCode: Int = 0,
        var user: LoginUser? = null
){
    override fun toString() = "EventSDKAuth(success=$success, module=$module, errorCode=$errorCode, subCode=$subCode, user=$user)"
}
