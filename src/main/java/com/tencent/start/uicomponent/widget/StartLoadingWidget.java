package com.tencent.start.uicomponent.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.tencent.start.uicomponent.R;

/**
 * Loading text of the launching screen. While the game waits in a queue it shows the waiting
 * position, and a thread keeps the dots after it moving until stopUpdatePositionThread.
 */
public class StartLoadingWidget extends AppCompatTextView {
    public static final int UPDATE_INTERVAL_MS = 500;

    public volatile int waitPosition = 0;
    public volatile int dots = 0;
    public Thread updatePositionThread = null;
    /** The text given in XML, shown when there is no waiting position. */
    public CharSequence loadingText;

    public final Runnable updateText = new Runnable() {
        @Override
        public void run() {
            if (waitPosition > 0) {
                setText(getContext().getString(R.string.start_cloud_game_wait_position, waitPosition)
                        + "...".substring(0, dots));
            } else {
                setText(loadingText);
            }
        }
    };

    public StartLoadingWidget(@NonNull Context context) {
        super(context);
        loadingText = getText();
    }

    public StartLoadingWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadingText = getText();
    }

    public StartLoadingWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadingText = getText();
    }

    /**
     * A position of 0 or less means the game is not queued, and the loading text comes back.
     */
    public void setWaitPosition(int position) {
        waitPosition = position;
        post(updateText);
        if (position > 0 && updatePositionThread == null) {
            updatePositionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!Thread.currentThread().isInterrupted()) {
                            Thread.sleep(UPDATE_INTERVAL_MS);
                            dots = dots % 3 + 1;
                            post(updateText);
                        }
                    } catch (InterruptedException e) {
                        // stopped by stopUpdatePositionThread
                    }
                }
            }, "StartLoadingWidget");
            updatePositionThread.start();
        }
    }

    public void stopUpdatePositionThread() {
        if (updatePositionThread != null) {
            updatePositionThread.interrupt();
            updatePositionThread = null;
        }
    }
}
