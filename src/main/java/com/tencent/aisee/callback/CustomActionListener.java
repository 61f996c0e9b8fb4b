package com.tencent.aisee.callback;

/**
 * 自定义actions的监听，由宿主注册
 */
public interface CustomActionListener {
}
