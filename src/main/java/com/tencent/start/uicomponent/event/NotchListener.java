/*
 * Callback interface that receives a notch's width and height on change.
 */
package com.tencent.start.uicomponent.event;

public interface NotchListener {
    void onNotchChange(int notchWidth, int notchHeight);
}
