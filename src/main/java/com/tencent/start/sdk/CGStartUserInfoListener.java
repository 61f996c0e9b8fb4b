package com.tencent.start.sdk;

import androidx.annotation.NonNull;

/**
 * kUserStatus values are 1 for enabled and 2 for disabled.
 */
public interface CGStartUserInfoListener {
    int kUserStatusDisabled = 2;
    int kUserStatusEnabled = 1;

    /**
     * 异常回调
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 成功回调
     *
     * @param userType 用户类型
     * @param accountName 用户昵称
     * @param bannedTime 封禁时间
     * @param avatarUrl 头像地址
     */
    void onSuccess(int userType, @NonNull String accountName, @NonNull String bannedTime, @NonNull String avatarUrl);

}
