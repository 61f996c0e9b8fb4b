package com.tencent.start.sdk;

import androidx.annotation.NonNull;

/**
 * The game list arrives as a raw JSON string, and parsing it is left to the caller.
 */
public interface CGGameListResultListener {
    /**
     * 异常回调
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 成功回调
     * GamelistInfo{
     *     int next;
     *     int total;
     *     List<GameInfo> gameList;
     * }
     */
    void onSuccess(@NonNull String gameListJson);

}
