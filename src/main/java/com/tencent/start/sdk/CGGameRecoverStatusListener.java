package com.tencent.start.sdk;

/**
 * Tells whether the last session needs a reconnect; true means reconnect.
 */
public interface CGGameRecoverStatusListener {
    /**
     * 异常回调
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 成功回调
     * @param status 1#:需要断线重连 0#:不需要断线重连
     */
    void onSuccess(boolean status);

}
