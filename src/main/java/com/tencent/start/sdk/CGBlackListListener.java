package com.tencent.start.sdk;

/**
 * Reports blacklist state; blackListType takes the kBlackListType values from StartCommonDefine.
 */
public interface CGBlackListListener {
    /**
     * 异常回调
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 成功回调
     * @param blackListType BlackListType
     * @param status status 1# 在黑名单中
     * @param displayFirstJoinTip status 1#当前黑名单未提示过
     */
    void onSuccess(int blackListType, int status, String displayFirstJoinTip);

}
