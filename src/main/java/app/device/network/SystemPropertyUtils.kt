/*
 * Reads and writes Android system properties through reflection on the hidden
 * android.os.SystemProperties class, looking up each Method once and caching it with
 * double-checked locking on the class object. Any failure, from lookup or invocation, is logged;
 * getProperty then returns the given default and setProperty does nothing.
 */
package app.device.network

import app.log.LogHelper
import java.lang.reflect.Method

object SystemPropertyUtils {
    @Volatile
    private var getMethod: Method? = null

    @Volatile
    private var setMethod: Method? = null

    fun getProperty(prop: String, defaultValue: String): String {
        var value: String
        try {
            // The volatile field plus the second check inside the lock means only one thread
            // performs the lookup and the others see the finished Method.
            if (getMethod == null) {
                synchronized(SystemPropertyUtils::class.java) {
                    if (getMethod == null) {
                        val c = Class.forName("android.os.SystemProperties")
                        getMethod =
                            c.getDeclaredMethod("get", String::class.java, String::class.java)
                    }
                }
            }

            // The target is static, so the receiver is null.
            value = getMethod?.invoke(
                null, prop, defaultValue
            ) as String
        } catch (e: Throwable) {
            LogHelper.e("Error when SysPropertyUtils.get($prop, $defaultValue)", e)
            value = defaultValue
        }
        return value
    }

    fun setProperty(prop: String, value: String) {
        try {
            if (setMethod == null) {
                synchronized(SystemPropertyUtils::class.java) {
                    if (setMethod == null) {
                        val c = Class.forName("android.os.SystemProperties")
                        setMethod = c.getDeclaredMethod("set", String::class.java, String::class.java)
                    }
                }
            }
            setMethod?.invoke(
                null, prop, value
            )
        } catch (e: Throwable) {
            LogHelper.e("Error when SysPropertyUtils.set($prop, $value)", e)
        }
    }
}
