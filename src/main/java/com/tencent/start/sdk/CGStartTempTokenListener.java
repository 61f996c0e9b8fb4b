/*
 * Receives a temporary token with its expiry on success, or an error triple.
 */
package com.tencent.start.sdk;

public interface CGStartTempTokenListener {
    /**
     * 异常回调
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 成功回调,将会返回token
     */
    void onSuccess(String token, int expiresIn);

}
