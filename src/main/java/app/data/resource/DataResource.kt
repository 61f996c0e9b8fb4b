package app.data.resource

/**
 * A loaded value with its status: LOADING, then SUCCESS with the data or ERROR with a message.
 */
data class DataResource<out T>(val status: Status, val data: T?, val message: String?) {
    /**
     * Only error sets a message. Each state may also carry data, which may be null.
     */
    companion object {
        fun <T> success(data: T?): DataResource<T> = DataResource(Status.SUCCESS, data, null)

        fun <T> error(msg: String, data: T?): DataResource<T> = DataResource(Status.ERROR, data, msg)

        fun <T> loading(data: T?): DataResource<T> = DataResource(Status.LOADING, data, null)
    }
}
