/*
 * Checks how NetworkUtils reports a network loss when the device claims an SDK level below 24. The
 * SDK level is forced to M through reflection, and a listener that records each code is
 * registered. The shadow ConnectivityManager is then given wifi connected and cellular
 * disconnected, and a loss is delivered to its single network callback. The main looper is
 * advanced by LOST_WAIT_DELAY, and only NET_WIFI may have been heard.
 */
package app.device.network

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkUtilsTest {

    @Test
    fun belowApi24LosingCellularWhileWifiStaysUpReportsWifi() {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val heard = ArrayList<Int>()
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static final field, so it is overwritten through reflection; the value
        // saved just above is restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.M)
        try {
            NetworkUtils.monitorNetworkStatus(app, object : IntCallback {
                override fun onResult(code: Int) { heard.add(code) }
            })
            // The states are set after monitoring starts but before the loss, so whatever
            // NetworkUtils reads while handling onLost sees wifi up and cellular down.
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED))
            // single() also fails the test unless monitoring registered exactly one network
            // callback.
            shadowOf(cm).networkCallbacks.single().onLost(ShadowNetwork.newInstance(2))
            // Advancing the main looper's clock by LOST_WAIT_DELAY runs any task posted with up to
            // that delay before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NetworkUtils.LOST_WAIT_DELAY))
            assertEquals(listOf(NetworkUtils.NET_WIFI), heard)
        } finally {
            // Runs even when an assertion fails, so neither the registration nor the forced SDK
            // level leaks into later tests.
            NetworkUtils.cancelMonitorNetworkStatus(app)
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
