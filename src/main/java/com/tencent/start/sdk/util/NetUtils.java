/*
 * Sorts the active connection into a small numeric code and reads the Wi-Fi frequency. getNetType
 * and isNetworkAvailable both go through getActiveNetworkInfo, so a missing ConnectivityManager
 * counts as no network. getFrequency asks WifiManager separately.
 */
package com.tencent.start.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetUtils {

    /**
     * 0 no network, 1 Wi-Fi, 2~5 mobile 2G~5G, 6 ethernet, 7 any other connection.
     */
    public static int getNetType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // A connected Wi-Fi network gives 1 with no subtype check; only cellular looks at the
        // subtype.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_ETHERNET:
                return 6;
            case ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return 5;
                    // Every other cellular subtype, including unknown or newer ones, falls back to
                    // 3.
                    default:
                        return 3;
                }
            // Any other connected type, e.g. Bluetooth or VPN, gives 7.
            default:
                return 7;
        }
    }

    /**
     * Frequency of the connected Wi-Fi in MHz, 0 when there is none.
     */
    public static int getFrequency(Context context) {
        // Fetches WifiManager through the application context, whatever kind of Context is passed
        // in.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        // A negative frequency is clamped to 0, so callers only see 0 or a positive MHz value.
        return wifiInfo != null ? Math.max(wifiInfo.getFrequency(), 0) : 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Returns null when either ConnectivityManager or an active network is missing; callers treat
     * both cases as no connection.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
