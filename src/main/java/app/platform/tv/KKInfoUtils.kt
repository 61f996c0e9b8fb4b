package app.platform.tv

import android.content.Context
import android.os.Build

/**
 * Machine name, platform and firmware version of Konka TVs, read from the build properties.
 */
object KKInfoUtils {
    /**
     * context is never read; all three values come only from android.os.Build.
     */
    fun getKKMachineName(context: Context): String = Build.MODEL

    fun getKKPlatform(context: Context): String = Build.HARDWARE

    fun getKKVersion(context: Context): String = Build.DISPLAY
}
