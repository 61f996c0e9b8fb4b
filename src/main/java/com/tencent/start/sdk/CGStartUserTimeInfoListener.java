package com.tencent.start.sdk;

import androidx.annotation.NonNull;

/**
 * A result value other than 0 in the JSON means the query failed, even though onSuccess was
 * called.
 */
public interface CGStartUserTimeInfoListener {
    /**
     * 异常回调
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 成功回调
     *
     *  StartUserTimeInfoRsp{
     *      int result; // ret != 0  false
     *      int timePackageLimit;
     *      List<StartGameTime> timeDetail;
     *      int freeTimePackageQuota;
     *      int usedFreeTimePackageQuota;
     *  }
     */
    void onSuccess(@NonNull String timeInfo);

}
