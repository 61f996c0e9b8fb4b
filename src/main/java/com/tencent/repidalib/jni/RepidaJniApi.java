/*
 * Bridges native code to the Java networking layer. The static block loads the native library, and
 * the static methods let callers probe whether the mobile or second wifi channel is usable, read
 * that channel's handle, and send a JSON POST bound to it. checkIfUseChannel should come first,
 * since obtainNetId and requestPostHttps only read the network that the channel managers cached
 * during that probe.
 */
package com.tencent.repidalib.jni;

import android.net.Network;
import android.os.Build;

import com.tencent.repidalib.RepidaLog;
import com.tencent.repidalib.http.DirectHttpTask;
import com.tencent.repidalib.http.HttpResponseData;
import com.tencent.repidalib.network.MobileChannelManager;
import com.tencent.repidalib.network.WifiChannelManager;

import java.util.HashMap;

public class RepidaJniApi {

    public static final String TAG = "RepidaJNIApi";
    /**
     * Wait limit in milliseconds that checkIfUseChannel passes to both channel probes, the wifi
     * one included, despite the mobile-only wording.
     */
    public static final int kCheckMobileTimeout = 2000; // 默认探测移动网络通道时间
    public static final int kDefaultTimeout = 3000; // 默认请求超时时间
    static {
        try {
            System.loadLibrary("repidasdk");
        } catch (java.lang.Throwable ignored) {
            RepidaLog.e(TAG,"System.loadLibrary failed, throw", ignored);
        }
    }

    public static native int nativeInit();

    public static int getDeviceApiLevel(){
        return Build.VERSION.SDK_INT;
    }

    /**
     * 判断移动网络通道或双wifi通道是否可用
     * @param isMobilePath
     * @return boolean
     */
    public static boolean checkIfUseChannel(boolean isMobilePath){
        // Both managers remember a positive result and return false at once after a failed probe,
        // so repeated calls do not probe again.
        if (isMobilePath) {
            return MobileChannelManager.getInstance().obtainMobileNetwork(kCheckMobileTimeout);
        } else {
            return WifiChannelManager.getInstance().obtainWifiNetwork(kCheckMobileTimeout);
        }
    }

    /**
     * 获取netId
     * @param useMobilePath
     * @return long
     */
    public static long obtainNetId(boolean useMobilePath){
        // Returns 0 when the chosen channel was never found or its manager has stopped probing;
        // for wifi, false selects the wlan1 network.
        return useMobilePath?MobileChannelManager.getInstance().getMobileNetworkNetId(): WifiChannelManager.getInstance().getWifiNetId(false);
    }

    /**
     * 通过对应通道（移动网络/双wifi），网络请求，返回Json字符串
     * @param reqUrl
     * @param reqPostBody
     * @param netId
     * @param mobilePath
     * @param useDoubleWifiForRequest
     * @return String
     */
    public static String requestPostHttps(String reqUrl, String reqPostBody, long netId, boolean mobilePath, boolean useDoubleWifiForRequest) {
        // Stays empty unless the request succeeds, so callers get an empty string for any failure.
        String rspJson = "";
        RepidaLog.d(TAG,"requestPostHttps: url: "+reqUrl + " request:" + reqPostBody + " netId:"+netId + " useMobile:"+mobilePath + " useDoubleWifi:"+useDoubleWifiForRequest);
        HashMap<String,String> headerMap = new HashMap();
        headerMap.put("Content-Type","application/json");
        // The body is encoded with the platform default charset, and a null body throws here
        // before any request is made; the timeout is 3000 ms.
        DirectHttpTask httpTask = new DirectHttpTask(reqUrl,false,headerMap,reqPostBody.getBytes(),kDefaultTimeout);
        HttpResponseData httpResponseData;
        if (mobilePath) {
            Network mbNet = MobileChannelManager.getInstance().getMobileNetwork();
            httpResponseData = httpTask.execute(mbNet);
        } else {
            // false selects the wlan1 network, the second wifi interface found by the probe.
            Network wifiNet = WifiChannelManager.getInstance().getWifiNetwork(false);
            httpResponseData = httpTask.execute(wifiNet);
        }
        // Only transport success (errorCode 0) together with HTTP 200 counts; a 204 or a 500 is
        // logged and yields an empty string.
        if(httpResponseData.errorCode==0 && httpResponseData.httpStatus == 200){
            String rspStr = new String(httpResponseData.body);
            RepidaLog.d(TAG,"response succ:"+rspStr);
            rspJson = rspStr;
        }else {
            RepidaLog.e(TAG,"response error code:"+httpResponseData.errorCode+" status:"+httpResponseData.httpStatus);
        }
        return rspJson;
    }

    public static void init() {
        nativeInit();
    }

    public static String getRepidaVersion(){
        return "0.2.7.76";
    }
}
