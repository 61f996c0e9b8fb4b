/*
 * Tracks the device's current network in static fields and reports it in several forms. updateApn
 * reads the active connection from ConnectivityManager, and from WifiManager on wifi. It fills
 * sNetType, sDetailNetType, sApn, sDbApnName, sIsWap, sProxyAddress, frequency and RSSI, then
 * tells registered IApnNetworkSwitchListener instances when sNetType changed. init runs one update
 * and registers sNetworkChangeReceiver, whose broadcasts post further updates to the SDK handler
 * thread. The getters only read those fields, so they are as fresh as the last updateApn;
 * guessOpType is the only one that refreshes first.
 */
package com.tencent.repidalib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.repidalib.network.MobileChannelManager;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApnInfo {
	public static final String TAG = "ApnInfo";
	public static final String PROXY_ADDRESS_CMWAP = "10.0.0.172";
	public static final String PROXY_ADDRESS_3GWAP = "10.0.0.172";
	public static final String PROXY_ADDRESS_CTWAP = "10.0.0.200";
	public static final String PROXY_ADDRESS_UNIWAP = "10.0.0.172";

	public static final int DetailNetType_Wifi = 0;
	public static final int DetailNetType_Unknown = -1;

    /**
     *  ip协议版本类型
     */
    public final static byte IPTypeUnknow = 0;
    public final static byte IPv4Only = 1;
    public final static byte IPv4AndIPv6 = 2;
    public final static byte IPv6Only = 3;

    public static final String KEY_SSID_UNKNOWN = "ssid_unknown";
    public static final String KEY_SSID_CLIENT_IP_PREFIX = "ip_prefix_";

    //业务侧需要上报客户端公网ip，在设置后，优先走ip_prefix，否则走ssid_unknow
    public static volatile String sClientIp = "";
	public static void setClientIp(String cip) {
		sClientIp = cip;
	}
	public static String getClientIp() {
		return sClientIp;
	}

	public static final int NetType_Unknow = 0;
	public static final int NetType_Wifi = 1;
	public static final int NetType_2G = 2;
	public static final int NetType_3G = 3;
	public static final int NetType_4G = 4;
	/**
	 * These bases get the wifi signal level (0-4) added in getMobileNetType, so results 100-104,
	 * 200-204 and 500-504 encode both band and strength.
	 */
	public static final int NetType_Wifi_Signal = 100;
	public static final int NetType_Wifi_24GHz = 200;
	public static final int NetType_Wifi_5GHz = 500;

	/**
	 * Stored whenever wifi data is not current; calculateSignalLevel maps it to level 0.
	 */
	public static final int UnknownRssid = -127;

	public final static int OpType_Unknown        = 0 ;
	public final static int OpType_CM             = 1 ;
	public final static int OpType_UNI            = 2 ;
	public final static int OpType_CT             = 3 ;

	/**
	 * Trimmed, lower-cased APN from the last mobile update; onUnknow sets it to "unknown", and
	 * wifi updates leave it as it was.
	 */
	public static String sApn = "";
	public static String sDbApnName = "unknown";
	/**
	 * Holds one of the NetType_ values 0-4; updateApn compares it before and after each run to
	 * decide whether listeners are told.
	 */
	public static volatile int sNetType = 0;
	/**
	 * Set to -1 when unknown, DetailNetType_Wifi on wifi, and otherwise the raw subtype from
	 * NetworkInfo.getSubtype.
	 */
	public static volatile int sDetailNetType = -1;
	public static volatile boolean sIsNetworkOk = true;
	public static volatile boolean sIsWap = false;
 	/**
 	 * Wifi frequency in MHz, or -1 off wifi; it drives the band checks in is24GHzWifi and
 	 * is5GHzWifi.
 	 */
 	public volatile static int sFrequency = -1;
 	public volatile static int sRssid = UnknownRssid;

	//IP协议类型（默认单协议，值为IPTypeUnknow、IPv4Only、IPv4AndIPv6、IPv6Only）
	public volatile static byte sIPType = IPTypeUnknow;
	
	/**
	 * Returns "" for NetType_Unknow or any unlisted value, unlike getBeaconApnName, which returns
	 * "null".
	 */
	public static String getNetTypeStr() {
		String str = "";
		switch (sNetType) {
			case NetType_2G:
				str = "2g";
				break;
			case NetType_3G:
				str = "3g";
				break;
			case NetType_4G:
				str = "4g";
				break;
			case NetType_Wifi:
				str = "wifi";
				break;
		};
		return str;
	}

	/**
	 * Only a WAP APN with a matched proxy address yields a proxy, always on port 80. A WAP APN
	 * matching none of the four names leaves sProxyAddress empty and gives null, as does wifi,
	 * since updateApn clears sIsWap there.
	 */
	public static Proxy getProxy() {
		if (isWap() && !TextUtils.isEmpty(sProxyAddress))
			return new Proxy(Proxy.Type.HTTP,	new InetSocketAddress(sProxyAddress, 80));
		else
			return null;
	}

	public static String APN_CMWAP = "cmwap";
	public static String APN_3GWAP = "3gwap";
	public static String APN_UNIWAP = "uniwap";
	public static String APN_CTWAP = "ctwap";

	public static String sProxyAddress = "";

	/**
	 * On each connectivity broadcast this clears MobileChannelManager.sForbiddenCheck at once,
	 * then posts updateApn to the SDK handler so the system queries run on that background thread;
	 * any Throwable from the update is swallowed there.
	 */
	public static BroadcastReceiver sNetworkChangeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
		RepidaLog.d(TAG, "onRecv network changed");
		MobileChannelManager.sForbiddenCheck = false;
		RepidaSDK.getSDKHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					updateApn();
				} catch (Throwable e) {
				}
			}
		});
		}
	};

    /**
     * For mobile types it returns the raw sApn, so 4G on APN "cmnet" gives "cmnet"; unknown gives
     * the literal string "null".
     */
    public static String getBeaconApnName() {
        String apnName;

        switch (sNetType) {
            case NetType_Wifi:
                apnName = "wifi";
                break;

            case NetType_2G:
            case NetType_3G:
            case NetType_4G:
                apnName = sApn;
                break;

            default:
                apnName = "null";
                break;
        }

        return apnName;
    }

    public static int getNetType() {
		return sNetType;
	}

	public static boolean isWap() {
		return sIsWap;
	}

	public static boolean isWifi() {
		return sNetType == NetType_Wifi;
	}

	public static boolean isMobile() {
		return (sNetType == NetType_2G || sNetType == NetType_3G || sNetType == NetType_4G);
	}

	public static boolean isNetworkOk() {
		return sIsNetworkOk;
	}

	public static String getDbApnName() {
		return sDbApnName;
	}

	/**
	 * Maps the stored RSSI to a level from 0 to 4; off wifi sRssid is UnknownRssid, which gives 0.
	 */
	public static int getWifiSignal() {
        return WifiManager.calculateSignalLevel(getWifiRssid(), 5);
    }

    public static int getWifiRssid() {
        return sRssid;
    }

    public static int getWifiFrequency() {
        return sFrequency;
    }

    /**
     * Wifi at 5180 MHz with level 3 returns 500 + 3 = 503, and 2437 MHz with level 2 returns 202.
     * A frequency in neither band, such as -1, falls to 100 + level. Non-wifi returns sNetType
     * unchanged.
     */
    public static int getMobileNetType() {
        if (sNetType != NetType_Wifi) {
            return sNetType;
        } else if (is24GHzWifi()) {
            return NetType_Wifi_24GHz + getWifiSignal();
        } else if (is5GHzWifi()) {
            return NetType_Wifi_5GHz + getWifiSignal();
        } else {
            return NetType_Wifi_Signal + getWifiSignal();
        }
    }
    /**
     * Subtypes missing from the switch, such as 19, which updateApn counts as 4G, keep the
     * "unknown" default.
     */
    public static String getDetailNetWorkType() {
        String netType = "unknown";
        if (sDetailNetType == -1) {
            return netType;
        }

        switch (sDetailNetType) {
            case DetailNetType_Wifi:
                netType = "wifi";
                break;

            case TelephonyManager.NETWORK_TYPE_1xRTT:
                netType = "1xRTT";
                break;

            case TelephonyManager.NETWORK_TYPE_CDMA:
                netType = "CDMA";
                break;

            case TelephonyManager.NETWORK_TYPE_EDGE:
                netType = "EDGE";
                break;

            case TelephonyManager.NETWORK_TYPE_EHRPD:
                netType = "EHRPD";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                netType = "EVDO_0";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                netType = "EVDO_A";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                netType = "EVDO_B";
                break;

            case TelephonyManager.NETWORK_TYPE_GPRS:
                netType = "GPRS";
                break;

            case TelephonyManager.NETWORK_TYPE_HSDPA:
                netType = "HSDPA";
                break;

            case TelephonyManager.NETWORK_TYPE_HSPA:
                netType = "HSPA";
                break;

            case TelephonyManager.NETWORK_TYPE_HSPAP:
                netType = "HSPAP";
                break;

            case TelephonyManager.NETWORK_TYPE_HSUPA:
                netType = "HSUPA";
                break;

            case TelephonyManager.NETWORK_TYPE_IDEN:
                netType = "iDen";
                break;

            case TelephonyManager.NETWORK_TYPE_LTE:
                netType = "LTE";
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
                netType = "UMTS";
                break;
        }
        return netType;
    }

    public static boolean is24GHzWifi() {
        return is24GHz(getWifiFrequency());
    }

    public static boolean is5GHzWifi() {
        return is5GHz(getWifiFrequency());
    }

	/**
	 * Resets the connection fields but not sIsNetworkOk, sIPType or sProxyAddress; only the
	 * no-network branch of updateApn also changes the first two.
	 */
	public static void onUnknow() {
		sApn = "unknown";
		sNetType = NetType_Unknow;
		sDetailNetType = -1;
		sDbApnName = "unknown";
		sIsWap = false;
        sFrequency = -1;
        sRssid = UnknownRssid;
	}
	/**
	 * Keyed by a caller-chosen string, so registering again under the same key replaces the
	 * earlier listener. Adds and removes lock the map, so they wait while updateApn is notifying.
	 */
	public static Map<String, IApnNetworkSwitchListener> sSwitchListenerMap = new ConcurrentHashMap<String, IApnNetworkSwitchListener>();
	public static void setApnNetworkSwitchListener(String key, IApnNetworkSwitchListener listener) {
		synchronized (sSwitchListenerMap) {
			sSwitchListenerMap.put(key, listener);
		}
	}

	public static void removeApnNetworkSwitchListener(String key) {
		synchronized (sSwitchListenerMap) {
			sSwitchListenerMap.remove(key);
		}
	}

	/**
	 * Synchronized on the class, so calls from init, the receiver and guessOpType run one at a
	 * time. A Throwable from the system services is printed and can leave the fields partly
	 * updated. The finally block still compares sNetType with its entry value and, on a change,
	 * calls every non-null listener under the map lock. A change of APN or SSID without a change
	 * of type notifies nobody.
	 */
	public static synchronized void updateApn() {
		int oldNet = sNetType;
		try {
			ConnectivityManager cm = (ConnectivityManager) RepidaSDK.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isAvailable() && info.isConnected()) {
				sIsNetworkOk = true;
				int type = info.getType();
				if (type == ConnectivityManager.TYPE_WIFI) {
					sNetType = NetType_Wifi;
					sDetailNetType = DetailNetType_Wifi;
					sIsWap = false;
					WifiManager wm = (WifiManager) RepidaSDK.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					WifiInfo wi = wm.getConnectionInfo();
					String ssid = wi.getSSID();
					String bssid = wi.getBSSID();
					sFrequency = wi.getFrequency();
                    sRssid = wi.getRssi();

					// When the SSID contains "unknown" and the BSSID is one of the two checked
					// strings, the pair is not used as the key. The key becomes the client IP if
					// one was set, else KEY_SSID_UNKNOWN.
					if (ssid != null && ssid.contains("unknown") && bssid != null && (bssid.contains("02:00:00:00:00:00") || bssid.contains("00:00:00:00:00:00"))) {
						if (!TextUtils.isEmpty(sClientIp)) {
							sDbApnName = KEY_SSID_CLIENT_IP_PREFIX + sClientIp;
						} else {
							sDbApnName = KEY_SSID_UNKNOWN;
						}
					} else {
                        // The parts are joined without a separator: SSID "net" and BSSID "b1" give
                        // "ssid_netb1".
                        sDbApnName = "ssid_" + ssid + bssid;
					}
				} else {
					// A connected non-wifi network with no extra info, or of a type other than
					// TYPE_MOBILE, is reset as unknown, while sIsNetworkOk stays true.
					String tmpApn = info.getExtraInfo();
					if (tmpApn != null) {
						sFrequency = -1;
						sRssid = UnknownRssid;
						// " CMNET " becomes "cmnet", and sDbApnName becomes "apn_cmnet".
						sApn = tmpApn.trim().toLowerCase();
						if(type==ConnectivityManager.TYPE_MOBILE){
							sDbApnName = "apn_" + sApn;
							sDetailNetType = info.getSubtype();
							// GPRS, EDGE and CDMA count as 2G, LTE and subtype 19 as 4G, and every
							// other subtype, unknown ones included, as 3G.
							switch (info.getSubtype()) {
							case TelephonyManager.NETWORK_TYPE_GPRS: // 1
							case TelephonyManager.NETWORK_TYPE_EDGE: // 2
							case TelephonyManager.NETWORK_TYPE_CDMA: // 4
								sNetType = NetType_2G;
								break;
							case TelephonyManager.NETWORK_TYPE_LTE: // 13
							case 19:// LTE_CA
								sNetType = NetType_4G;
								break;
							default:
								sNetType = NetType_3G;
								break;
							}
							// Any APN containing "wap" is treated as WAP, and 3gwap is tested
							// before cmwap, uniwap and ctwap. A non-WAP APN leaves sProxyAddress
							// as it was, which getProxy ignores because sIsWap is false.
							sIsWap = sApn.contains("wap");
							if (sIsWap) {
								if (sApn.contains(APN_3GWAP)) {// check 3gwap
									sProxyAddress = PROXY_ADDRESS_3GWAP;
								} else if (sApn.contains(APN_CMWAP)) {// check cmwap
									sProxyAddress = PROXY_ADDRESS_CMWAP;
								} else if (sApn.contains(APN_UNIWAP)) {//check uniwap
									sProxyAddress = PROXY_ADDRESS_UNIWAP;
								} else if (sApn.contains(APN_CTWAP)) {// check ctwap
									sProxyAddress = PROXY_ADDRESS_CTWAP;
								} else {
									sProxyAddress = "";
								}
							}
						}
						else{
							onUnknow();
						}
					} else {
						onUnknow();
					}
				}
			} else {
				onUnknow();
				sIsNetworkOk = false;
                sIPType = IPTypeUnknow;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		finally {
			if (oldNet != sNetType) {
				synchronized (sSwitchListenerMap) {
					Iterator<IApnNetworkSwitchListener> iterator = sSwitchListenerMap.values().iterator();
					while (iterator.hasNext()) {
						IApnNetworkSwitchListener listener = iterator.next();
						if (listener != null) {
							listener.onNetworkSwitch(sNetType, sDbApnName);
						}
					}
				}
			}
		}
	}

	/**
	 * Runs one update before registering, so the fields are filled before the first broadcast.
	 * Failures in either step are swallowed, and a throw during registration leaves the receiver
	 * unregistered. RepidaSDK.initSDKBaseInfo calls this on the SDK handler after setting the app
	 * context it needs.
	 */
	public static void init() {
		try {
			updateApn();

			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			RepidaSDK.getAppContext().registerReceiver(sNetworkChangeReceiver, filter);
		} catch (Throwable e) {
		}
	}

	/**
	 * Both bounds are exclusive: 5180 counts as 5 GHz, 2412 as 2.4 GHz, and 2400 itself as
	 * neither.
	 */
	public static boolean is5GHz(int frequency) {
		return frequency > 4900 && frequency < 5900;
	}

	public static boolean is24GHz(int frequency) {
		return frequency > 2400 && frequency < 2500;
	}

    /**
     * A ready SIM's operator code is checked first: 46000 and 46002 give OpType_CM, 46001 gives
     * OpType_UNI and 46003 gives OpType_CT. Any other code, or no ready SIM, falls back to
     * substrings of the lower-cased APN, so "3gnet" gives OpType_UNI. No match returns
     * OpType_Unknown.
     */
    public static Integer guessOpFromApn(Context context, String apn)
    {
        Integer ret = OpType_Unknown;

            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY)
            {
                String op = tm.getSimOperator();
                if (op.length() > 0)
                {
                    if (op.equals("46000") || op.equals("46002"))
                        return OpType_CM;
                    else if (op.equals("46001"))
                        return OpType_UNI;
                    else if (op.equals("46003"))
                        return OpType_CT;
                }
            }

            //apn附上
            if (apn != null) {
                apn = apn.toLowerCase();
                if (apn.contains("cmnet") || apn.contains("cmwap"))
                    return OpType_CM;
                else if (apn.contains("uninet") || apn.contains("uniwap") || apn.contains("3gnet") || apn.contains("3gwap") )
                    return OpType_UNI;
                else if (apn.contains("ctnet") || apn.contains("ctwap"))
                    return OpType_CT;
            }

        return ret;
    }

    /**
     * Refreshes the fields first and only consults the SIM or APN on mobile; wifi and unknown
     * return OpType_Unknown directly.
     */
    public static Integer guessOpType() {
        ApnInfo.updateApn();
        if (ApnInfo.isMobile()) {
            return guessOpFromApn(RepidaSDK.getAppContext(), sApn);

        } else {
            return OpType_Unknown;
        }
    }
}
