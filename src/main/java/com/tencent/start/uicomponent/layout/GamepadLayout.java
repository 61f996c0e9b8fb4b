/*
 * A StartVirtualLayout subclass for a plain gamepad: it maps scene 0 to a single gamepad layout
 * resource and leaves the scene-loaded, layout-changed and extra-updated hooks empty, so every
 * other behaviour comes from the superclass.
 */
package com.tencent.start.uicomponent.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;

import com.tencent.start.uicomponent.R;
import com.tencent.start.uicomponent.StartVirtualLayout;

public class GamepadLayout extends StartVirtualLayout {

    public GamepadLayout(Context context) {
        super(context);
    }

    public GamepadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GamepadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public SparseIntArray getSceneLayoutMap(Context context) {
        // A new map is built on each call; key 0 is the only scene and does not vary with screen
        // size.
        SparseIntArray layoutMap = new SparseIntArray();
        layoutMap.put(0, R.layout.layout_start_virtual_gamepad);
        return layoutMap;
    }

    /**
     * No adjustment is made after the scene is inflated.
     */
    @Override
    public void onSceneLoaded(Context context) {
    }

    @Override
    public void onLayoutChanged(int oldWidth, int oldHeight) {
    }

    @Override
    public void onExtraUpdated(String extra) {
    }
}
