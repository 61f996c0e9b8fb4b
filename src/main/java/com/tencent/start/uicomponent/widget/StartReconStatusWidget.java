/*
 * Shows reconnect progress with two child containers, one with an animated image for reconnecting
 * and one for reconnected, and hides the whole widget when neither applies. setStatus maps the
 * three status codes to hide, showReconnecting and showReconnected. The reconnected view schedules
 * mHideRunnable to hide everything after 2000 ms, and showReconnecting cancels that runnable so an
 * older timer cannot hide a new reconnect attempt.
 */
package com.tencent.start.uicomponent.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.start.uicomponent.R;

public class StartReconStatusWidget extends FrameLayout {
    public static final int STATUS_HIDE = 0;
    public static final int STATUS_RECONNECTING = 1;
    public static final int STATUS_RECONNECTED = 2;

    public View mReconnectingContainer = null;
    public View mReconnectedContainer  = null;
    public ImageView mReconnectingImage = null;

    public StartReconStatusWidget(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public StartReconStatusWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StartReconStatusWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Does not remove a pending mHideRunnable, which still runs later and sets everything GONE
     * again.
     */
    public void hide() {
        mReconnectingContainer.setVisibility(GONE);
        mReconnectedContainer.setVisibility(GONE);
        setVisibility(GONE);
    }
    
    public void setStatus(int status) {
        // Codes other than the three constants are ignored, and the current display stays as it
        // is.
        switch (status) {
            case STATUS_HIDE: {
                hide();
                break;
            }
            case STATUS_RECONNECTED: {
                showReconnected();
                break;
            }
            case STATUS_RECONNECTING: {
                showReconnecting();
                break;
            }
        }
    }

    /**
     * Hides the widget 2 seconds after showReconnected; showReconnecting cancels it.
     */
    public final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
            mReconnectingContainer.setVisibility(GONE);
            mReconnectedContainer.setVisibility(GONE);
        }
    };

    public void showReconnected() {
        setVisibility(VISIBLE);
        mReconnectingContainer.setVisibility(GONE);
        mReconnectedContainer.setVisibility(VISIBLE);
        // Removing the runnable first means the hide comes 2000 ms after the latest call rather
        // than after an earlier one.
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, 2000);
    }

    public void showReconnecting() {
        removeCallbacks(mHideRunnable);
        setVisibility(VISIBLE);
        mReconnectingContainer.setVisibility(VISIBLE);
        mReconnectedContainer.setVisibility(GONE);
        // The cast requires the image's drawable to be an AnimationDrawable or null; null skips
        // the start.
        AnimationDrawable drawable = (AnimationDrawable) mReconnectingImage.getDrawable();
        if (drawable != null) {
            drawable.start();
        }
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        // Inflates into this FrameLayout. No initial status is set, so the layout's own
        // visibilities apply until setStatus or a show method is called.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_start_recon_status_widget, this);
        mReconnectingContainer = view.findViewById(R.id.reconnecting_container);
        mReconnectedContainer = view.findViewById(R.id.reconnected_container);
        mReconnectingImage = view.findViewById(R.id.img_reconnecting);
    }
}
