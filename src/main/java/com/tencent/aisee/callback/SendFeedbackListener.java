/*
 * A single-method interface, so a Java 8 lambda can implement it.
 */
package com.tencent.aisee.callback;

import com.tencent.aisee.network.model.CallbackData;

/**
 * 反馈提交成功后的回调
 */
public interface SendFeedbackListener {
    void callback(CallbackData data);
}
