/*
 * Reports whether the process runs as 64-bit, either by asking the app's class loader where the
 * runtime library resolves and looking for lib64 in that path, or by delegating to the cached
 * VMRuntime check in Vm64Checker.
 */
package app.device.network

import android.content.Context
import java.lang.reflect.Method

object ArchDetector {
    @Deprecated("not the best method, use is64Bit")
    fun is64Bit(context: Context): Boolean {
        try {
            val loader: ClassLoader = context.getClassLoader()
            val method: Method =
                ClassLoader::class.java.getDeclaredMethod("findLibrary", String::class.java)
            method.isAccessible = true
            val path: String = method.invoke(loader, "art") as String
            return path.contains("lib64")
        } catch (e: Exception) {
            return false
        }
    }

    fun is64Bit(): Boolean {
        return Vm64Checker.is64Bit()
    }
}
