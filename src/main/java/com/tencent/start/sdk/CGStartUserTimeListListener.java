package com.tencent.start.sdk;

import androidx.annotation.NonNull;

/**
 * Paged time-package list; endId continues paging.
 */
public interface CGStartUserTimeListListener {
    /**
     * 异常回调
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 成功回调
     * json格式：
     * StartUserTimeListRsp{
     *     List<StartGameTimePackage> timeDetail;
     *     int endId;
     * }
     */
    void onSuccess(@NonNull String timeList);

}
