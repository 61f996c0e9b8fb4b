/*
 * Picks user-facing string resources for (errorCode, subErrorCode) pairs, where a null second
 * element (anyCode) means any sub code. startHandleError falls back from the exact pair to the
 * wildcard and then to a range default. The isLogin* checks use their own code lists and do not
 * read the map.
 */
package app.util

import android.content.Context
import com.tencent.start.nba2kol2.R.string as StringIds

// 匹配任意子错误码
val anyCode: Int? = null

/**
 * A wildcard entry is only reached by startHandleError's second lookup, so an exact pair for the
 * same errorCode wins. Example: (107, 22028) gives error_login_other_side, but (107, 5) has no
 * wildcard entry and falls through to the range default.
 */
val errorCodeMap: Map<Pair<Int, Int?>, Int> = mapOf(
    // 登陆失败
    Pair(20003, 21008) to StringIds.error_login_deny,
    Pair(20003, 21011) to StringIds.error_login_deny,
    // 版本错误
    Pair(20203, 0) to StringIds.error_version,
    // 连接错误
    Pair(101, anyCode) to StringIds.error_connection,
    Pair(107, 22028) to StringIds.error_login_other_side,
    // 连接错误
    Pair(201, anyCode) to StringIds.error_connection,
    Pair(301, anyCode) to StringIds.error_connection,
    Pair(20001, anyCode) to StringIds.error_connection,
    Pair(20101, anyCode) to StringIds.error_connection,
    Pair(20201, anyCode) to StringIds.error_connection,
    Pair(20401, anyCode) to StringIds.error_connection,
    // 认证错误
    Pair(20403, 23003) to StringIds.error_auth,
    Pair(20403, 23004) to StringIds.error_auth,
    Pair(20403, 22001) to StringIds.error_auth,
    Pair(20403, 22002) to StringIds.error_auth,
    Pair(20403, 22003) to StringIds.error_auth,
    Pair(20403, 22004) to StringIds.error_auth,
    Pair(20018, 22001) to StringIds.error_auth,
    Pair(20026, 22001) to StringIds.error_auth,
    // 存档错误
    Pair(30503, 9) to StringIds.error_archive,
    Pair(30202, 20) to StringIds.error_archive,
    Pair(20403, 22022) to StringIds.error_archive,
    // 网络错误
    Pair(30106, anyCode) to StringIds.error_network,
    Pair(30107, anyCode) to StringIds.error_network,
    Pair(30108, anyCode) to StringIds.error_network,
    Pair(30110, anyCode) to StringIds.error_network,
    Pair(30504, anyCode) to StringIds.error_network,
    Pair(30410, anyCode) to StringIds.error_idle,
    // 启动错误
    Pair(50001, anyCode) to StringIds.error_launch,
    Pair(50002, anyCode) to StringIds.error_launch,
    Pair(50003, anyCode) to StringIds.error_launch,
    Pair(50005, anyCode) to StringIds.error_launch,
    Pair(50006, anyCode) to StringIds.error_launch
)

/**
 * Each code is checked against its own list separately, so any combination counts. For example,
 * (20026, 23003) returns true although the map has no such pair.
 */
fun Context.isLoginExpired(errorType: Int, errorCode: Int, subErrorCode: Int): Boolean {
    val errorCodes = listOf(20003, 20018, 20403, 20026)
    val subErrorCodes = listOf(23003, 23004, 22001, 22002, 22003, 22004)
    return errorCodes.contains(errorCode) && subErrorCodes.contains(subErrorCode)
}

fun Context.isLoginUnauthorized(errorType: Int, errorCode: Int, subErrorCode: Int): Boolean {
    val subErrorCodes = listOf(21008, 21011)
    return errorCode == 20003 && subErrorCodes.contains(subErrorCode)
}

fun Context.isLoginOtherSide(errorType: Int, errorCode: Int, subErrorCode: Int): Boolean {
    val subErrorCodes = listOf(22028)
    return errorCode == 107 && subErrorCodes.contains(subErrorCode)
}

/**
 * 根据错误码查找提示文案，找不到精确匹配时按主错误码匹配
 * @param firstLineOnly 为 true 时只保留文案的第一行
 */
fun Context.startHandleError(
    errorType: Int,
    errorCode: Int,
    subErrorCode: Int,
    firstLineOnly: Boolean = false,
    handler: (String) -> Unit
) {
    // Example: (30106, 7) has no exact entry and matches (30106, anyCode), giving error_network.
    // (40000, 1) matches neither and, since 40000 ≥ 30000, gets error_game.
    val errorMessageId = errorCodeMap[Pair(errorCode, subErrorCode)]
        ?: errorCodeMap[Pair(errorCode, anyCode)]
        ?: if (errorCode < 30000) StringIds.error_launch else StringIds.error_game
    var message = getString(errorMessageId)
    // Only text that contains the literal "%d-%d-%d" is formatted, with errorType, errorCode and
    // subErrorCode filled in that order.
    if (message.contains("%d-%d-%d")) {
        message = String.format(message, errorType, errorCode, subErrorCode)
    }
    handler(if (firstLineOnly) message.substringBefore('\n') else message)
}
