package com.tencent.aisee.callback;

/**
 * Scroll events of BorderScrollView; override what is needed.
 */
public class OnScrollChangedListenerSimple {
    /**
     * Called when the view has scrolled to its top.
     */
    public void onScrollTop() {
    }
}
