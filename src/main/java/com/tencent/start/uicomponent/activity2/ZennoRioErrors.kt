/*
 * Maps cloud game error codes, keyed by main code and sub code, to string resources, and
 * classifies login failures. startHandleError tries an exact pair, then the main code's wildcard
 * entry, then a range fallback, and passes the resolved text to a callback. The two predicates
 * test code lists directly rather than reading the table.
 */
package com.tencent.start.uicomponent.activity2

import android.content.Context
import com.tencent.start.uicomponent.R

// Sub code entry that matches every sub code of its main code
val WILD_CARD_SUB_CODE: Int? = null

/**
 * A null sub code only acts as a wildcard because startHandleError retries with it after an exact
 * miss, so an exact key always wins over a wildcard.
 */
val errorMessages: Map<Pair<Int, Int?>, Int> = mapOf(
    Pair(20003, 21008) to R.string.start_cloud_game_error_login_deny,
    Pair(20003, 21011) to R.string.start_cloud_game_error_login_deny,
    Pair(20203, 0) to R.string.start_cloud_game_error_version,
    Pair(101, WILD_CARD_SUB_CODE) to R.string.start_cloud_game_error_connection,
    Pair(107, 22028) to R.string.start_cloud_game_error_login_other_side, // 异地登录
    Pair(201, WILD_CARD_SUB_CODE) to R.string.start_cloud_game_error_connection,
    Pair(301, WILD_CARD_SUB_CODE) to R.string.start_cloud_game_error_connection,
    Pair(20001, WILD_CARD_SUB_CODE) to R.string.start_cloud_game_error_connection,
    Pair(20101, WILD_CARD_SUB_CODE) to R.string.start_cloud_game_error_connection,
    Pair(20201, WILD_CARD_SUB_CODE) to R.string.start_cloud_game_error_connection,
    Pair(20401, WILD_CARD_SUB_CODE) to R.string.start_cloud_game_error_connection,
    Pair(20403, 23003) to R.string.start_cloud_game_error_auth,
    Pair(20403, 23004) to R.string.start_cloud_game_error_auth,
    Pair(20403, 22001) to R.string.start_cloud_game_error_auth,
    Pair(20403, 22002) to R.string.start_cloud_game_error_auth,
    Pair(20403, 22003) to R.string.start_cloud_game_error_auth,
    Pair(20403, 22004) to R.string.start_cloud_game_error_auth,
    Pair(20018, 22001) to R.string.start_cloud_game_error_auth,
    Pair(30503, 9) to R.string.start_cloud_game_error_archive,
    Pair(30202, 20) to R.string.start_cloud_game_error_archive,
    Pair(20403, 22022) to R.string.start_cloud_game_error_archive,
    Pair(30106, WILD_CARD_SUB_CODE) to R.string.start_cloud_game_error_network,
    Pair(30107, WILD_CARD_SUB_CODE) to R.string.start_cloud_game_error_network,
    Pair(30108, WILD_CARD_SUB_CODE) to R.string.start_cloud_game_error_network,
    Pair(30110, WILD_CARD_SUB_CODE) to R.string.start_cloud_game_error_network,
    Pair(30504, WILD_CARD_SUB_CODE) to R.string.start_cloud_game_error_network,
    Pair(30410, WILD_CARD_SUB_CODE) to R.string.start_cloud_game_error_idle,
    Pair(50001, WILD_CARD_SUB_CODE) to R.string.start_cloud_game_error_launch,
    Pair(50002, WILD_CARD_SUB_CODE) to R.string.start_cloud_game_error_launch,
    Pair(50003, WILD_CARD_SUB_CODE) to R.string.start_cloud_game_error_launch,
    Pair(50005, WILD_CARD_SUB_CODE) to R.string.start_cloud_game_error_launch,
    Pair(50006, WILD_CARD_SUB_CODE) to R.string.start_cloud_game_error_launch,
)

fun Context.startHandleError(type: Int, mainCode: Int, subCode: Int, handler: (String) -> Unit) {
    // For example, (101, 5) misses the exact lookup, hits the wildcard and gives the connection
    // message, while an unlisted (40000, 1) gives the game message because 40000 is not below
    // 30000.
    val messageId = errorMessages[mainCode to subCode] ?: errorMessages[mainCode to WILD_CARD_SUB_CODE]
    ?: if (mainCode < 30000) R.string.start_cloud_game_error_launch else R.string.start_cloud_game_error_game
    getString(messageId).let { message ->
        if (message.contains("%d-%d-%d")) {
            String.format(message, type, mainCode, subCode).let { handler(it) }
        } else {
            handler(message)
        }
    }
}

/**
 * True only for the two pairs that the table maps to the login-deny message.
 */
fun Context.isLoginUnauthorized(type: Int, mainCode: Int, subCode: Int): Boolean {
    return mainCode == 20003 && listOf(21008, 21011).contains(subCode)
}

/**
 * Any of the three main codes with any of the six sub codes counts, so (20003, 23003) returns true
 * though the table has no such key.
 */
fun Context.isLoginExpired(type: Int, mainCode: Int, subCode: Int): Boolean {
    return listOf(20003, 20018, 20403).contains(mainCode)
            && listOf(23003, 23004, 22001,
        22002, 22003, 22004).contains(subCode)
}
