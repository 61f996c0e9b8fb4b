/*
 * Tracks the device's connection type (ethernet, Wi-Fi, cellular or none) and pushes it as an int
 * code to registered IntCallback listeners. monitorNetworkStatus registers one shared
 * ConnectivityManager callback on its first call and only adds listeners afterwards, answering
 * those later callers at once with the current type. A capability change is forwarded immediately
 * and cancels any pending loss notice, while a loss is reported only after LOST_WAIT_DELAY, so a
 * quick handover between networks does not surface as a disconnect. cancelMonitorNetworkStatus
 * clears listeners, unregisters the callback and drops the handler. getNetworkAddressInfo
 * separately reads the name, IPv4 address and frequency for the current Wi-Fi or ethernet link.
 */
package app.device.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

object NetworkUtils {
    /**
     * Codes delivered to listeners; both getNetworkType overloads test ethernet, then Wi-Fi, then
     * cellular, so a lower value wins when several transports apply.
     */
    const val NET_ETHERNET = 0
    const val NET_WIFI = 1
    const val NET_MOBILE = 2
    const val NET_NOCONNECT = 3

    /**
     * Used only below API 24, where there is no default-network callback; it matches any
     * internet-capable network on ethernet, Wi-Fi or cellular.
     */
    private val networkRequest: NetworkRequest =
        NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()

    /**
     * True from the first monitorNetworkStatus call until cancelMonitorNetworkStatus; it keeps
     * networkCallback from being registered twice.
     */
    var isInMonitor: Boolean = false
    /**
     * Created lazily on the thread that delivers network callbacks, so the delayed loss notice
     * runs on that same thread; that thread must have a Looper or the !! throws.
     */
    var handler: Handler? = null
    private var appContext: Context? = null
    private var networkCallback: ConnectivityManager.NetworkCallback =
        object : ConnectivityManager.NetworkCallback() {

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities,
            ) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                if (handler == null) {
                    handler = Handler(Looper.myLooper()!!)
                }
                // Cancels a loss notice still waiting, so a network lost and regained within 5
                // seconds only reports the new type, never NET_NOCONNECT.
                handler?.removeCallbacksAndMessages(null)
                networkListeners.forEach { callback ->
                    callback.onResult(getNetworkType(networkCapabilities))
                }
            }

            override fun onLost(network: Network) {
                // Notify the lost connection only after a delay
                super.onLost(network)

                if (handler == null) {
                    handler = Handler(Looper.myLooper()!!)
                }
                // NET_NOCONNECT is sent only if no capability change arrives within
                // LOST_WAIT_DELAY, 5 seconds. Below API 24 each network is lost on its own, so
                // what is still connected is reported then.
                handler?.postDelayed({
                    // appContext is set in monitorNetworkStatus before registration, so it is
                    // non-null whenever this runnable can run.
                    val type =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) NET_NOCONNECT else getNetworkType(appContext!!)
                    networkListeners.forEach { callback ->
                        callback.onResult(type)
                    }
                }, LOST_WAIT_DELAY)
            }
        }
    const val LOST_WAIT_DELAY = 5000L

    /**
     * Example: capabilities with both Wi-Fi and cellular transports give NET_WIFI; none of the
     * three transports gives NET_NOCONNECT.
     */
    fun getNetworkType(networkCapabilities: NetworkCapabilities): Int {
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return NET_ETHERNET
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NET_WIFI
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NET_MOBILE
        }
        return NET_NOCONNECT
    }

    private val networkListeners: MutableList<IntCallback> = ArrayList()

    /**
     * The listener is added after the immediate callback, so an already-monitoring call reports
     * the current type exactly once before later changes.
     */
    fun monitorNetworkStatus(context: Context, listener: IntCallback) {
        if (!isInMonitor) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            appContext = context.applicationContext
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cm.registerDefaultNetworkCallback(networkCallback)
            } else {
                cm.registerNetworkCallback(networkRequest, networkCallback)
            }
            isInMonitor = true
        } else {
            //if is in monitor , directly callback.
            //如果已经在监听网络, 那么直接回调一次
            listener.onResult(getNetworkType(context))
        }
        networkListeners.add(listener)
    }

    /**
     * Monitoring stays registered even when the last listener is removed; only
     * cancelMonitorNetworkStatus unregisters it.
     */
    fun removeStatusListener(listener: IntCallback) {
        networkListeners.remove(listener)
    }

    fun cancelMonitorNetworkStatus(context: Context) {
        networkListeners.clear()
        if (isInMonitor) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            try {
                // Unregistering a callback that the manager does not hold throws
                // IllegalArgumentException, which is ignored here.
                cm.unregisterNetworkCallback(networkCallback)
            } catch (_: IllegalArgumentException) {
                //这里不需要做任何处理
            }
            isInMonitor = false
        }
        // Cleared so the next monitoring session creates a new handler on whichever thread then
        // delivers callbacks.
        handler = null

    }

    /**
     * Reads the per-type NetworkInfo entries instead of capabilities and applies the same
     * ethernet, Wi-Fi, cellular priority.
     */
    fun getNetworkType(context: Context): Int {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val ethernetNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET)
        val wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        val mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        return if (ethernetNetInfo != null && ethernetNetInfo.isConnected) {
            NET_ETHERNET
        } else if (wifiNetInfo != null && wifiNetInfo.isConnected) {
            NET_WIFI
        } else if (mobileNetInfo != null && mobileNetInfo.isConnected) {
            NET_MOBILE
        } else {
            NET_NOCONNECT
        }
    }

    /**
     * Returns name, IPv4 address and frequency for NET_WIFI or NET_ETHERNET, and null for any
     * other type or when WifiManager is unavailable.
     */
    @Suppress("DEPRECATION")
    @SuppressLint("MissingPermission")
    @Throws(SocketException::class)
    fun getNetworkAddressInfo(context: Context, type: Int): Triple<String, String, Int>? {
        if (type == NET_WIFI) {
            val manager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
            if (manager != null) {
                val wifiInfo = manager.connectionInfo
                val ip = wifiInfo.ipAddress
                // The int holds the address with its first octet in the lowest byte, e.g.
                // 0x0100A8C0 becomes 192.168.0.1.
                val ipAddresses =
                    ((ip and 0xFF).toString() + "." + ((ip shr 8) and 0xFF) + "." + ((ip shr 16) and 0xFF) + "." + ((ip shr 24) and 0xFF))
                // The SSID is reported wrapped in double quotes, which trim removes.
                return Triple(wifiInfo.ssid.trim('"'), ipAddresses, wifiInfo.frequency)
            }
        } else if (type == NET_ETHERNET) {
            // Takes the first non-loopback IPv4 address in interface enumeration order, with the
            // fixed name ETHERNET and frequency 0; the enumeration can throw SocketException to
            // the caller.
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val ni = en.nextElement()
                val enIp = ni.inetAddresses
                while (enIp.hasMoreElements()) {
                    val inet = enIp.nextElement()
                    if (!inet.isLoopbackAddress) {
                        if (inet is Inet4Address) {
                            return Triple("ETHERNET", inet.getHostAddress(), 0)
                        }
                    }
                }
            }
        }

        return null
    }
}
