package app.common.log

/**
 * Receives every line of [app.log.LogHelper].
 */
interface LogSink {
    /**
     * severity is an android.util.Log priority such as Log.INFO. LogHelper always passes its own
     * tag.
     */
    fun log(severity: Int, tag: String?, message: String)
}

/**
 * Holds the sink that [app.log.LogHelper.setSink] installs.
 */
class LogSinkAdapter(private val sink: LogSink) : LogSink by sink
