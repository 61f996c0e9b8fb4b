/*
 * Signed-in user: login platform and its token, user id, session token, type, and editable profile
 * fields.
 */
package app.data.game

import app.login.LoginType
import com.tencent.start.api.login.LoginToken

data class LoginUser(
    val platform: LoginType,
    val platformToken: LoginToken,
    val userId: String,
    val token: String,
    val type: Int,
    var nickName: String = "",
    var avatar: String = ""
)
