/*
 * Parses an error description from a JSON string into four public fields (module, code, sub-code
 * and message), with getters and one setter.
 */
package com.tencent.start.sdk.msgtransfer;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {

    /**
     * 错误模块.
     */
    public int errorModule;

    /**
     * 错误码.
     */
    public int errorCode;

    /**
     * 子错误码.
     */
    public int subCode;

    public String message;

    /**
     * Reads the four keys in order. A malformed string or a missing key prints the stack trace and
     * leaves that field and every later one at its default, 0 or null.
     */
    public ErrorInfo(String errorInfoJson) {
        try {
            JSONObject jsonObject = new JSONObject(errorInfoJson);
            errorModule = jsonObject.getInt("errorModule");
            errorCode = jsonObject.getInt("errorCode");
            subCode = jsonObject.getInt("subCode");
            message = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setErrorModule(int errorModule) {
        this.errorModule = errorModule;
    }

    public int getErrorModule() {
        return errorModule;
    }

    public int getSubCode() {
        return subCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
