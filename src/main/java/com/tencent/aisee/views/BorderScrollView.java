/*
 * A vertical ScrollView whose onScrollChanged notifies the listener from
 * setOnScrollChangedListener when the view lands at its top. Only one listener is held: setting
 * another replaces it, and null turns the notice off.
 */
package com.tencent.aisee.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.tencent.aisee.callback.OnScrollChangedListenerSimple;

/**
 * A ScrollView that tells its listener when it has been scrolled to the top.
 */
public class BorderScrollView extends ScrollView {
    public OnScrollChangedListenerSimple onScrollChangedListener;

    public BorderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListenerSimple listener) {
        onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t is the new vertical offset, so this fires after each scroll change that leaves the
        // view at offset 0.
        if (t == 0 && onScrollChangedListener != null) {
            onScrollChangedListener.onScrollTop();
        }
    }
}
