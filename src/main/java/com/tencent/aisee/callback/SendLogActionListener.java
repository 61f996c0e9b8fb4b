/*
 * A single-method interface, so a Java 8 lambda can implement it.
 */
package com.tencent.aisee.callback;

import android.app.Activity;

/**
 * 日志页点击"发送日志"时的回调
 */
public interface SendLogActionListener {
    void onSendLogAction(Activity activity);
}
