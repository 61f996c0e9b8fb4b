package com.tencent.repidalib;

import android.net.Network;

/**
 * 移动网络监听事件
 */
public interface IMobileNetworkListener {
    /**
     * 移动网络可用回调
     * @param network 移动网络实体，可以用network.bindsocket或者network.openConnection来使用网络
     */
    public void onMobileNetworkAvailable(Network network);

    /**
     * 移动网络不可用回调
     */
    public void onMobileNetworkUnavailable();
}
