/*
 * Reports connectivity from the active network that ConnectivityManager gives. Both public checks
 * go through activeNetwork, which yields null when the service or an active network is missing,
 * and they treat that null like a disconnected network.
 */
package com.tencent.aisee.proguard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * WIFI, MOBILE, ... or NONE when there is no connection.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A connected network gives its type name, e.g. "WIFI"; null or not connected gives
        // "NONE".
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }
}
