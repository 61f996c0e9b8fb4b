package app.login

/**
 * 登录类型
 */
enum class LoginType {
    /** 未知或者无效 */
    NONE,

    /** 授权码 */
    AUTH_CODE,

    /** QQ 直接登录 */
    QQ,

    /** QQ 互联 code */
    QQ_CODE,

    /** QQ 互联扫码 */
    QQ_CODE_SCAN,

    /** 微信互联扫码 */
    WX_CODE_SCAN
}
