package com.tencent.start.sdk;

import androidx.annotation.Nullable;

/**
 * The activity string may be null.
 */
public interface CGStartUserPresentActivityTimeListener {
    /**
     * 异常回调
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 成功回调
     *  @param second
     * @param activity
     */
    void onSuccess(int second, @Nullable String activity);

}
