/*
 * Callback pair that is notified when a layout is shown or hidden.
 */
package com.tencent.start.uicomponent.event;

public interface LayoutVisibilityListener {
    void onLayoutShow();
    void onLayoutHide();
}
