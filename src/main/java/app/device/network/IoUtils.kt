package app.device.network

import java.io.Closeable
import java.io.IOException

object IoUtils {
    /** Closes c, if any, and ignores a failure to close. */
    fun closeQuietly(c: Closeable?) {
        // Only IOException is ignored; other exceptions from close still propagate.
        try {
            c?.close()
        } catch (e: IOException) {
        }
    }
}
