package com.tencent.start.sdk;

import androidx.annotation.NonNull;

/**
 * The URL is opaque; it is passed through as-is when launching WeChat.
 */
public interface CGStartRedirectUrlListener {
    /**
     * 异常回调
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 成功回调
     * @param url 客户端无需处理url内容，拉起微信传参使用
     * @param type urlType
     */
    void onSuccess(@NonNull String url, int type);

}
