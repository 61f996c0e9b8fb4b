/*
 * Asks the hidden dalvik.system.VMRuntime through reflection whether the runtime is 64-bit, doing
 * so at most once; the answer is cached in a volatile field set under a lock, and any reflection
 * failure counts as false.
 */
package app.device.network

object Vm64Checker {

    @Volatile
    private var cachedIs64Bit: Boolean? = null
    private val lock: ByteArray = ByteArray(0)

    private fun queryIs64Bit(): Boolean = runCatching {
        val clazz = Class.forName("dalvik.system.VMRuntime")
        val runtime = clazz.getDeclaredMethod("getRuntime")
            ?.invoke(null) ?: return false
        clazz.getDeclaredMethod("is64Bit")?.invoke(runtime) as? Boolean ?: false
    }.getOrDefault(false)

    fun is64Bit(): Boolean {
        cachedIs64Bit?.let {
            return it
        }

        synchronized(lock) {
            if (cachedIs64Bit == null) {
                cachedIs64Bit = queryIs64Bit()
            }
            return cachedIs64Bit!!
        }
    }
}
