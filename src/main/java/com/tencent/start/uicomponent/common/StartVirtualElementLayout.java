/*
 * A RelativeLayout that reacts to notch changes by padding its left and right edges by the notch
 * width and zeroing top and bottom padding, so the child elements it lays out keep clear of a
 * notch on either side.
 */
package com.tencent.start.uicomponent.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.start.uicomponent.event.NotchListener;

public class StartVirtualElementLayout extends RelativeLayout implements NotchListener {

    public StartVirtualElementLayout(Context context) {
        super(context);
    }

    /**
     * Called through NotchListener; the same width is applied to both sides because the notch can
     * end up on either edge.
     */
    @Override
    public void onNotchChange(int isNotchScreen, int notchWidth) {
        // 左右两侧都留出刘海宽度的 padding
        setPadding(notchWidth, 0, notchWidth, 0);
    }

    public StartVirtualElementLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StartVirtualElementLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
