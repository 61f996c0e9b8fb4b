/*
 * A single-method interface, so a Java 8 lambda can implement it.
 */
package com.tencent.aisee.callback;

/**
 * 摇一摇被接受后的回调
 */
public interface OnShakeListener {
    void onShakeFinished();
}
