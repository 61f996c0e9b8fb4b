package app.ui.helpers

fun String.joinStrings(other: String): String = this + other

/**
 * Runs block and returns what it threw, or null.
 */
inline fun captureError(block: () -> Unit): Throwable? = try {
    // Catches every Throwable, Errors included. Because the function is inline, block may return
    // from its caller.
    block()
    null
} catch (t: Throwable) {
    t
}
