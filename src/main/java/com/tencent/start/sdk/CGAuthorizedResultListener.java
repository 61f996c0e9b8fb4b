/*
 * Receives an authorization result: an error triple, or an access token, open id, expiry and
 * refresh interval.
 */
package com.tencent.start.sdk;

import androidx.annotation.NonNull;

public interface CGAuthorizedResultListener {

    /**
     * 请求授权参数异常
     * @param errorId 错误码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 请求授权参数成功回调
     */
    void onSuccess(@NonNull String accessToken, @NonNull String openId, int expiresIn, int refreshInterval);

}
