/*
 * Receives a controller-state send result: left and right ids plus error and message, or an error
 * triple.
 */
package com.tencent.start.sdk;

import androidx.annotation.NonNull;

public interface CGGameControllerListener {

    /**
     * 发送风切状态成功回调
     *
     */
    void onSuccess(int leftId, int rightId, int error, @NonNull String msg);

    /**
     * 发送风切状态异常
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

}
