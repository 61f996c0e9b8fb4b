package app.login

/**
 * 登录回调
 */
interface LoginCallback {

    /** 登录成功 */
    fun onSuccess(result: LoginResult)

    /**
     * 登录失败
     * @param e Exception
     */
    fun onError(e: Exception)

    /**
     * 取消登录
     */
    fun onCancel()
}
