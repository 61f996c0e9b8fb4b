package com.tencent.start.sdk;

import androidx.annotation.NonNull;

/**
 * The zone list comes as JSON in the StartZoneInfo shape.
 */
public interface CGZoneListResultListener {
    /**
     * 异常回调
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 成功回调
     * json格式：
     * StartZoneInfo{
     *     int id;
     *     String name;
     *     String label;
     *     String region;
     * }
     */
    void onSuccess(@NonNull String zoneList);

}
