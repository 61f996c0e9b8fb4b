package com.tencent.aisee.callback;

/**
 * 截屏监听，由宿主注册
 */
public interface ScreenShotListener {
}
