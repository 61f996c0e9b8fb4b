/*
 * Asks a scheduling service for a proxy endpoint over a chosen Network. requestForMultScheResult
 * validates the MultScheReq, writes its two fields into a JSON body, posts it synchronously with
 * DirectHttpTask bound to the given network, and copies the reply's fields into a MultScheResult.
 * Every failure is reported through the result's code field rather than an exception, so callers
 * should check code before reading the other fields.
 */
package com.tencent.repidalib.schedule;

import static android.content.ContentValues.TAG;

import android.net.Network;
import android.text.TextUtils;

import com.tencent.repidalib.RepidaLog;
import com.tencent.repidalib.http.DirectHttpTask;
import com.tencent.repidalib.http.HttpResponseData;

import java.util.HashMap;

import org.json.JSONObject;

public class MultScheClient {
    public static final String HttpPlatformUrl = "https://test-api.proxy-schedule.example/schedule/proxy/v1/get_endpoint";
    public static final int kDefaultTimeout = 10000; // 默认请求超时时间

    /**
     * Both request fields must be non-empty; a null request, or a null or empty field, is
     * rejected.
     */
    public static boolean checkReqValid(MultScheReq inReq) {
        if (inReq == null) {
            return false;
        }

        if (TextUtils.isEmpty(inReq.requestId)) {
            return false;
        }

        if (TextUtils.isEmpty(inReq.proxyEndPoint)) {
            return false;
        }

        return true;
    }

    /**
     * 同步方法
     * @param network
     * @param inReq
     * @param timeout
     * @return
     */
    public static MultScheResult requestForMultScheResult(Network network, MultScheReq inReq, int timeout) {
        // Starts with code -1 and null strings, which is exactly what an invalid request gets
        // back, without any network call.
        MultScheResult multScheResult = new MultScheResult();
        if (!checkReqValid(inReq)) {
            return multScheResult;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("request_id", inReq.requestId);
            jsonObject.put("proxy_endpoint", inReq.proxyEndPoint);

            //请求
            HashMap<String, String> headerMap = new HashMap();
            headerMap.put("Content-Type", "application/json");
            // The body is encoded with the platform default charset; the timeout is in
            // milliseconds.
            DirectHttpTask httpTask = new DirectHttpTask(HttpPlatformUrl, false, headerMap, jsonObject.toString().getBytes(), timeout);
            HttpResponseData httpResponseData = httpTask.execute(network);
            if (httpResponseData.errorCode == 0 && httpResponseData.httpStatus == 200) {
                String rspStr = new String(httpResponseData.body);
                RepidaLog.v(TAG, "rspData:" + rspStr);
                JSONObject rspJson = new JSONObject(rspStr);
                // Missing keys fall back to the defaults given here, so a 200 reply without a
                // "code" key still yields -1.
                multScheResult.code = rspJson.optInt("code", -1);
                multScheResult.message = rspJson.optString("message", "");
                multScheResult.endpoint = rspJson.optString("endpoint", "");
                multScheResult.linkType = rspJson.optInt("link_type", 0);
                // The oper field is filled from the "telecom" key.
                multScheResult.oper = rspJson.optString("telecom", "");
                multScheResult.province = rspJson.optString("province", "");
                multScheResult.city = rspJson.optString("city", "");
                multScheResult.clientIp = rspJson.optString("client_ip", "");
            } else {
                RepidaLog.e(TAG, "rspData fail:errorCode:" + httpResponseData.errorCode + " http status:" + httpResponseData.httpStatus);
                // On a non-200 status with errorCode 0 the code becomes -1 while the other fields
                // stay null.
                multScheResult.code = httpResponseData.errorCode != 0 ? httpResponseData.errorCode : -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Catches failures both in building the JSON body and in parsing a reply that is not a
            // JSON object, such as an HTML page returned with status 200.
            multScheResult.code = -1;
        }

        return multScheResult;
    }

    /**
     * 同步方法
     * @param network
     * @param inReq
     * @return
     */
    public static MultScheResult requestForMultScheResult(Network network, MultScheReq inReq) {
        // Uses the 10000 ms default timeout.
        return requestForMultScheResult(network, inReq, kDefaultTimeout);
    }

}
