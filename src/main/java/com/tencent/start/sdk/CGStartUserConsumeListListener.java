package com.tencent.start.sdk;

import androidx.annotation.NonNull;

/**
 * Paged consume list; endId is the last id of the batch and is used for the next page.
 */
public interface CGStartUserConsumeListListener {
    /**
     * 异常回调
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 请求成功回调
     *
     * json格式：
     * StartUserConsumeListRsp{
     *     List<UserConsumeList> consumeDetail; // 消费单
     *     int endId; // 返回该批次中的最后一个id
     * }
     */
    void onSuccess(@NonNull String consumeList);

}
