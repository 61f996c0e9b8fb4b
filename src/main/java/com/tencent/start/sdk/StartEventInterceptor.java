package com.tencent.start.sdk;

import android.view.InputEvent;

/**
 * Returning true from either method stops the SDK from forwarding that event.
 */
public interface StartEventInterceptor {
    /**
     * 按键事件、按钮事件拦截
     *
     * @param keyCode  keyCode
     * @param event    event
     * @param isButton 是否为按键事件（true：按钮事件，false：按键事件）
     * @return 是否拦截
     */
    boolean onInterceptEvent(int keyCode, InputEvent event, boolean isButton);

    /**
     * 轴事件拦截
     *
     * @param event 各种输入事件的父类
     * @return 是否拦截
     */
    boolean onInterceptEvent(InputEvent event);
}
