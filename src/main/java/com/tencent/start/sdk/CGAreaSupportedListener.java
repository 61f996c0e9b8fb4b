package com.tencent.start.sdk;

/**
 * Callback pair for the area-support check; a call ends in either onError or onSuccess.
 */
public interface CGAreaSupportedListener {
    /**
     * 判断地区支持情况异常
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 判断地区支持情况成功回调
     * @param supported 地区是否支持
     */
    void onSuccess(boolean supported);

}
