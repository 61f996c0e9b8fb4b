package com.tencent.start.sdk;

/**
 * Service limits, free time and the maintenance window are all delivered in one callback.
 */
public interface CGServiceStatusListener {
    /**
     * 异常回调
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 成功回调
     * @param startLimit 服务是否受限
     * @param freeTime 畅响相关的免费时长
     * @param validFreeTime 可用的免费时长
     * @param isMaintain 是否有维护
     * @param state MaintainState
     * @param startTime 档期起始时间
     * @param endTime 档期结束时间
     * @param receiveTime 获取该档期的时间
     */
    void onSuccess(boolean startLimit, int freeTime, long validFreeTime, long deductFreeTime, boolean isMaintain, int state, long startTime, long endTime, long receiveTime);

}
