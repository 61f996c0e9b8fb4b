package app.log

import android.util.Log
import app.common.log.LogSinkAdapter

/**
 * The app's log: every line goes to android.util.Log and to the sink set with [setSink]. Each
 * method calls the sink itself, so a sink that reads the stack finds its caller one frame below
 * this class.
 */
object LogHelper {
    private const val TAG = "StartApp"

    /**
     * Volatile, so a sink set on one thread is seen by logging on every other thread.
     */
    @Volatile
    private var sink: LogSinkAdapter? = null

    fun setSink(adapter: LogSinkAdapter) {
        sink = adapter
    }

    fun i(msg: String) = write(Log.INFO, msg, null)

    fun info(msg: String) = write(Log.INFO, msg, null)

    fun d(msg: String) = write(Log.DEBUG, msg, null)

    fun w(msg: String) = write(Log.WARN, msg, null)

    fun w(t: Throwable, msg: String) = write(Log.WARN, msg, t)

    fun e(msg: String) = write(Log.ERROR, msg, null)

    fun e(t: Throwable, msg: String) = write(Log.ERROR, msg, t)

    fun e(msg: String, t: Throwable) = write(Log.ERROR, msg, t)

    fun error(msg: String) = write(Log.ERROR, msg, null)

    fun error(t: Throwable, msg: String) = write(Log.ERROR, msg, t)

    fun logError(msg: String) = write(Log.ERROR, msg, null)

    fun logError(t: Throwable, msg: String) = write(Log.ERROR, msg, t)

    fun exception(t: Throwable, msg: String) = write(Log.ERROR, msg, t)

    // inline, so that no second LogHelper frame stands between the sink and the caller
    @Suppress("NOTHING_TO_INLINE")
    private inline fun write(priority: Int, msg: String, t: Throwable?) {
        // With a throwable, its stack trace follows the message on a new line, and the sink gets
        // the same text.
        val line = if (t == null) msg else msg + '\n' + Log.getStackTraceString(t)
        Log.println(priority, TAG, line)
        // Before setSink no sink is called, but android.util.Log still receives every line.
        sink?.log(priority, TAG, line)
    }
}
