package app.login

import com.tencent.start.api.login.LoginToken

/**
 * 登录结果
 */
data class LoginResult(
        /** 登录类型 */
        val type: LoginType,

        /** 登录信息封装 */
        val token: LoginToken
)
