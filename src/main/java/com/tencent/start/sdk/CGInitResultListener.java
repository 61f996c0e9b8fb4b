/*
 * Receives initialization success, or an error triple whose errorId may be the named need-update
 * code.
 */
package com.tencent.start.sdk;

public interface CGInitResultListener {
    int kInitErrorIdNeedUpdate = 20203;

    /**
     * 初始化异常回调
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 初始化成功回调
     */
    void onSuccess();

}
