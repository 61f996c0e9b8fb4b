/*
 * Inspects network interfaces and requests cellular connectivity. getInterfaceName builds a text
 * summary of the wifi and cellular interfaces chosen by name and logs their addresses.
 * registerMobileNetwork and unregisterMobileNetwork share two static fields: the single
 * NetworkCallback and the IMobileNetworkListener it forwards to. So only one registration can be
 * live, and unregister must come before registering again.
 */
package com.tencent.repidalib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;

public class NetworkUtils {
    public static final String TAG = "NetworkUtils";
    /**
     * Only interfaces named wlan0, rmnet0 or wlan1 reach the result, one line each in the form
     * "I:name,up|down,index", such as "I:wlan0,up,30\n". Their addresses are only logged, not
     * returned. It returns "" when none match, and failures of getNetworkInterfaces propagate as
     * SocketException.
     */
    public static String getInterfaceName() throws SocketException {
        Enumeration<NetworkInterface> en = NetworkInterface
                .getNetworkInterfaces();
        StringBuffer sb = new StringBuffer();
        int count = 0;
        while (en.hasMoreElements()) {
            NetworkInterface ni = en.nextElement();
            // Counts every interface, matched or not, so the logged number is the position in the
            // full enumeration.
            count++;
            String tmpName = ni.getDisplayName();
            if (tmpName.equals("wlan0") || tmpName.equals("rmnet0") || tmpName.equals("wlan1")) {
                RepidaLog.d(TAG,
                        "---------" + "Interface[" + count + "]:"
                                + tmpName + "------------");
                sb.append("I:");
                sb.append(tmpName);
                sb.append(",");
                if (!ni.isUp()) {
                    sb.append("down,");
                } else {
                    sb.append("up,");
                }
                sb.append(ni.getIndex());
                sb.append("\n");
                Iterator<InterfaceAddress> it = ni.getInterfaceAddresses()
                        .iterator();
                int addrCount = 0;
                while (it.hasNext()) {
                    addrCount++;
                    RepidaLog.d(TAG,
                            "----------Address[" + addrCount + "]------------");

                    InterfaceAddress itemAddr = it.next();
                    InetAddress inetAddress = itemAddr.getAddress();
                    RepidaLog.d(TAG, inetAddress.getHostAddress());
                    inetAddress.isLoopbackAddress();
                }
            }
        }
        return sb.toString();
    }

    public static ConnectivityManager.NetworkCallback sMobileNetworkCallback;
    public static IMobileNetworkListener sMobileNetworkListener;

    /**
     * Returns false and changes nothing if a callback is already held or the API level is below
     * 23. On success the callback forwards onAvailable and onLost to whichever listener
     * sMobileNetworkListener holds when the event arrives.
     */
    public static boolean registerMobileNetwork(final Context context, IMobileNetworkListener listener) {
        if (sMobileNetworkCallback != null) {
            return false;
        }

        if(Build.VERSION.SDK_INT >= 23) {
            sMobileNetworkListener = listener;
            sMobileNetworkCallback = new ConnectivityManager.NetworkCallback(){
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    RepidaLog.d(TAG, "onAvailable network:" + network);
                    if (sMobileNetworkListener != null) {
                        sMobileNetworkListener.onMobileNetworkAvailable(network);
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    RepidaLog.d(TAG, "onLost");
                    if (sMobileNetworkListener != null) {
                        sMobileNetworkListener.onMobileNetworkUnavailable();
                    }
                }
            };

            ConnectivityManager _conMgr = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
            // The request is limited to internet-capable cellular networks, so each Network passed
            // to onAvailable is a cellular one.
            requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            NetworkRequest request = requestBuilder.build();
            // Below API 26 the same callback is passed both to register and to request; from API 26
            // on only the request is made. The request asks the system to bring up cellular even
            // while wifi is active, so onAvailable can deliver a cellular Network.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                _conMgr.registerNetworkCallback(request, sMobileNetworkCallback);
            }
            _conMgr.requestNetwork(request, sMobileNetworkCallback);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when nothing is registered or no ConnectivityManager is available. Clearing
     * both fields lets registerMobileNetwork succeed again, and a late callback then finds no
     * listener.
     */
    public static void unregisterMobileNetwork(Context context) {
        if (sMobileNetworkCallback == null) {
            return;
        }

        ConnectivityManager _conMgr= (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
        if (_conMgr == null) {
            return;
        }
        if(Build.VERSION.SDK_INT >= 23) {
            _conMgr.unregisterNetworkCallback(sMobileNetworkCallback);
            sMobileNetworkCallback = null;
            sMobileNetworkListener = null;
        }
    }
}
