/*
 * Receives game maintenance status as a JSON string on success, or an error triple on failure.
 */
package com.tencent.start.sdk;

import androidx.annotation.NonNull;

public interface CGGameMaintainStatusListener {
    /**
     * 异常回调
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 成功回调
     */
    void onSuccess(@NonNull String maintainJson);

}
