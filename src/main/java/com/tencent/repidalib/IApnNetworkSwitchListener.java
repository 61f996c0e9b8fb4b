package com.tencent.repidalib;

public interface IApnNetworkSwitchListener {
	/** 
	 * 回调接口 网络切换时回调
	 * @param netType 网络类型见ApnInfo内部定义[0未知状态，1，wifi 2，2G 3 3G 4 4G]
     * @param apndbname 网络标志:2G/3G/4G为apn，wifi为ssid_+bssid
	 */
	public abstract void onNetworkSwitch(int netType, String apndbname);
	
	
}
