package com.tencent.start.uicomponent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the connected network per type, ethernet first, then Wi-Fi, then cellular.
 */
public final class NetworkHelper {

    /**
     * True on Wi-Fi or ethernet, false on cellular, null when no network is connected.
     */
    public static Boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Ethernet is tested first, but a Wi-Fi connection gives the same true; cellular only
        // counts when neither of them is connected.
        if (isConnected(cm, ConnectivityManager.TYPE_ETHERNET) || isConnected(cm, ConnectivityManager.TYPE_WIFI)) {
            return true;
        } else if (isConnected(cm, ConnectivityManager.TYPE_MOBILE)) {
            return false;
        }
        return null;
    }

    /**
     * Never null: the null "no network" answer of isWifi becomes false.
     */
    public static Boolean isWifiConnected(Context context) {
        return Boolean.TRUE.equals(isWifi(context));
    }

    public static Boolean isConnected(Context context) {
        // A connection of any type other than ethernet, Wi-Fi or cellular still counts as not
        // connected.
        return isWifi(context) != null;
    }

    private static boolean isConnected(ConnectivityManager cm, int type) {
        NetworkInfo info = cm.getNetworkInfo(type);
        return info != null && info.isConnected();
    }
}
