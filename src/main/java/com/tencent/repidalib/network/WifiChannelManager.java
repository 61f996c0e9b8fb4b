/*
 * Finds two simultaneous wifi connections, on interfaces wlan0 and wlan1, and caches their Network
 * objects. obtainWifiNetwork runs the probe: checkDoubleWifi confirms wlan1 is up, then
 * obtainWifiNetworks walks every system network and matches each by interface name. Success is
 * remembered in mWifiSupport and failure in the static forbid flag. resetWifiNetwork clears both
 * when the listener registered in the constructor reports a network switch, so the next call
 * probes again. The synchronized methods keep the probe, the reset and the reads from
 * interleaving.
 */
package com.tencent.repidalib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import com.tencent.repidalib.ApnInfo;
import com.tencent.repidalib.IApnNetworkSwitchListener;
import com.tencent.repidalib.RepidaLog;
import com.tencent.repidalib.RepidaSDK;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * 处理Wifi通道逻辑
 */
public class WifiChannelManager implements IApnNetworkSwitchListener {

    public static final String TAG = "WifiChannelManager";
    /**
     * Built when the class loads, so the switch listener is registered from that point on.
     */
    public static WifiChannelManager sWifiChannelManager = new WifiChannelManager();
    public static volatile boolean sForbiddenCheck = false; // 是否禁止探测双WIFI，探测失败则不允许探测
    public volatile boolean mWifiSupport = false; // 当前设备是否支持双wifi能力
    public Network mWlan0Network = null; // wlan0
    public Network mWlan1Network = null; // wlan1

    public WifiChannelManager() {
        ApnInfo.setApnNetworkSwitchListener(TAG, this);
    }

    public static WifiChannelManager getInstance() {
        return sWifiChannelManager;
    }

    /**
     * Runs under the instance lock taken by checkDoubleWifi; the fields change only when both
     * interfaces are found, so a partial match leaves the earlier values in place.
     */
    private boolean obtainWifiNetworks() {
        ConnectivityManager cm = (ConnectivityManager) RepidaSDK.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // This lists every network the system knows, not only wifi ones, and at least two are
        // required.
        Network networks[] = cm.getAllNetworks();
        if (networks == null) {
            RepidaLog.e(TAG, "networks == null");
            return false;
        }

        // Fewer than two networks of any kind cannot hold both wifi links.
        if (networks.length < 2) {
            RepidaLog.e(TAG, "networks len < 2, as len is:" + networks.length);
            return false;
        }

        Network wlan0 = null;
        Network wlan1 = null;
        for (int i = 0; i < networks.length; i++) {
            // Each network is matched to wlan0 or wlan1 by its interface name.
            LinkProperties lp = cm.getLinkProperties(networks[i]);
            // A network with no link properties gets a null name and matches neither interface.
            String ifName = lp == null ? null : lp.getInterfaceName();
            // If several networks share an interface name, the last one in the array wins.
            if ("wlan0".equals(ifName)) {
                wlan0 = networks[i];
            } else if ("wlan1".equals(ifName)) {
                wlan1 = networks[i];
            }

            RepidaLog.d(TAG, "[" + i + "]NetId:" + networks[i].toString() + " NetworkHandle:" + networks[i].getNetworkHandle());
        }

        if (wlan0 == null || wlan1 == null) {
            RepidaLog.e(TAG, "wlan0 or wlan1 network not found");
            return false;
        }

        mWlan0Network = wlan0;
        mWlan1Network = wlan1;
        return true;
    }

    private synchronized void resetWifiNetwork() {
        mWifiSupport = false;
        sForbiddenCheck = false;
        mWlan0Network = null;
        mWlan1Network = null;
    }

    public synchronized boolean checkDoubleWifi() {
        RepidaLog.d(TAG, "AllNetwork:" + getAllNetwork());
        NetworkInterface networkInterface;
        try {
            // 验证下当前双wifi是否是通的
            networkInterface = java.net.NetworkInterface.getByName("wlan1");
            // A missing or down wlan1 ends the check without listing any networks.
            if (networkInterface != null && networkInterface.isUp()) {
                RepidaLog.d(TAG, "wlan1 is enable, index:" + networkInterface.getIndex());
                return obtainWifiNetworks();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getAllNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RepidaSDK.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network networks[] = cm.getAllNetworks();

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < networks.length; i++) {
            buffer.append("[").append(i).append("]");
            buffer.append("NetworkId:" + networks[i].toString() + " networkHandle:" + networks[i].getNetworkHandle());
            buffer.append("\n");
        }

        return buffer.toString();
    }

    /**
     * Returns 0 when probing is forbidden or the requested interface was not found; true asks for
     * wlan0 and false for wlan1.
     */
    public synchronized long getWifiNetId(boolean wifi0) {
        if (sForbiddenCheck) {
            return 0;
        }

        if (wifi0) {
            if (mWlan0Network != null) {
                long netId = mWlan0Network.getNetworkHandle();
                RepidaLog.d(TAG, "getWifiWlan0NetId netId:" + netId);
                return netId;
            }
        } else {
            if (mWlan1Network != null) {
                long netId = mWlan1Network.getNetworkHandle();
                RepidaLog.d(TAG, "getWifiWlan1NetId netId:" + netId);
                return netId;
            }
        }

        return 0;
    }

    public synchronized Network getWifiNetwork(boolean wifi0) {
        return wifi0 ? mWlan0Network : mWlan1Network;
    }

    /**
     * At most one probe runs per network switch, since both a success and a failure are remembered
     * until onNetworkSwitch calls resetWifiNetwork.
     */
    public synchronized boolean obtainWifiNetwork(final long timeout) {
        if (sForbiddenCheck) {
            return false;
        }

        // 检测过存在双wifi能力，并且可用且一通，那么直接返回true
        if (mWifiSupport) {
            return true;
        }

        // Example: with wlan1 down this gives false, which sets the forbid flag, so every later
        // call returns false at once until a network switch.
        mWifiSupport = checkDoubleWifi();

        if (mWifiSupport) {
            sForbiddenCheck = false;
        } else {
            sForbiddenCheck = true;
        }

        RepidaLog.d(TAG, "obtain WifiNetwork sForbiddenCheck:" + sForbiddenCheck + " wifiSupport:" + mWifiSupport);
        return mWifiSupport;
    }

    @Override
    public void onNetworkSwitch(int type, String strApn) {
        RepidaLog.i(TAG, "onNetworkSwitch, resetWifiNetwork:netType:" + type+" apn:"+strApn);
        // Clears the forbid flag as well as the cached networks, so probing is allowed again after
        // any connectivity change.
        resetWifiNetwork();
    }
}
