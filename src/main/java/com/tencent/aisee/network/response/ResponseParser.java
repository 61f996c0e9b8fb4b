/*
 * Static helpers that read the code and data fields from a raw JSON response string. Each method
 * treats an empty or unparsable string as failure and returns a fixed fallback (false, -1 or an
 * empty string) instead of throwing, printing the JSONException.
 */
package com.tencent.aisee.network.response;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.support.common.log.core.Logger;

/**
 * 网络返回数据解析类
 */
public class ResponseParser {

    public static boolean checkResponse(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                return false;
            }
            // optInt gives 0 when the code field is missing, so such a body counts as success just
            // like an explicit 0.
            int code = new JSONObject(response).optInt("code");
            // Only 0 returns true. The listed error codes are logged by name, and every other code
            // falls through to false.
            switch (code) {
                case 0:
                    Logger.debug("Aisee Http Response", "handle success");
                    return true;
                case 512400:
                    Logger.error("Aisee Http Response", "params error");
                    break;
                case 512401:
                    Logger.error("Aisee Http Response", "product not exist");
                    break;
                case 512402:
                    Logger.error("Aisee Http Response", "feedback not exist");
                    break;
                case 512500:
                    Logger.error("Aisee Http Response", "server error");
                    break;
                case 512100:
                    Logger.error("Aisee Http Response", "decode error");
                    break;
                case 512602: // 上传资源过大
                    Logger.error("Aisee Http Response", "upload resource too large");
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getJSONObject throws JSONException when "data" is absent, which this catch handles,
     * so an empty string is returned.
     */
    public static String parseId(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                return "";
            }
            return new JSONObject(response).getJSONObject("data").optString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int parseCode(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                return -1;
            }
            // -1 marks an empty or unparsable string, while a parsed body without a code field
            // yields 0.
            return new JSONObject(response).optInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static String parseCdnUrl(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                return "";
            }
            // Gives an empty string when data is missing or not an object, and optString gives one
            // too when data has no cdnUrl.
            return new JSONObject(response).getJSONObject("data").optString("cdnUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
