/*
 * Shows a short text banner that hides itself after a delay. showNotifyText is throttled so a new
 * message appears only when the banner is hidden and the interval since the last message has
 * passed. Both show methods set the text, make the widget visible, cancel pending messages, stamp
 * mLastNotify and post MSG_HIDE to HideHandler, which sets the widget GONE when the message
 * arrives. showNotifyTextForce skips the throttle and takes its own duration.
 */
package com.tencent.start.uicomponent.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.start.uicomponent.R;

import java.lang.ref.WeakReference;

public class StartNotifyWidget extends FrameLayout {
    public static final int MSG_HIDE = 0;

    /**
     * Duration and interval are in seconds and are multiplied by 1000 before use as milliseconds.
     */
    public int   mDuration   = 2;      //seconds
    public int   mInterval   = 10;     //seconds
    public float mTextSize   = 9f;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis. The starting 0 makes the elapsed time
     * huge, so the first call passes the interval test.
     */
    public long  mLastNotify = 0;

    public TextView mTextView = null;
    /**
     * The handler holds the widget only through a weak reference, so pending hide messages do not
     * keep the widget reachable.
     */
    public HideHandler<StartNotifyWidget> mHandler  = new HideHandler<>(this);

    public StartNotifyWidget(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public StartNotifyWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StartNotifyWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public int getDuration() {
        return mDuration;
    }

    public int getInterval() {
        return mInterval;
    }

    public long getLastNotify() {
        return mLastNotify;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setInterval(int interval) {
        this.mInterval = interval;
    }

    public void setLastNotify(long lastNotify) {
        this.mLastNotify = lastNotify;
    }

    public void setTextSize(float textSize) {
        this.mTextSize = textSize;
    }

    public void showNotifyText(String text) {
        long elapsed = System.currentTimeMillis() - mLastNotify;
        // With mInterval 0 every call shows. Otherwise the call is dropped while the widget is not
        // GONE, including a widget left VISIBLE from layout, or within mInterval seconds of the
        // last message. With the default 10, a call 9500 ms after the last one is dropped, and a
        // call at 10000 ms passes once the banner has hidden.
        if (mInterval != 0 && (getVisibility() != GONE || elapsed < mInterval * 1000)) {
            return;
        }
        if (mTextView != null) {
            mTextView.setTextSize(mTextSize);
            mTextView.setText(text);
            setVisibility(VISIBLE);
            // Clears the earlier MSG_HIDE so the new text gets its full duration.
            mHandler.removeCallbacksAndMessages(null);
            mLastNotify = System.currentTimeMillis();
            Message msg = mHandler.obtainMessage(MSG_HIDE);
            mHandler.sendMessageDelayed(msg, mDuration * 1000);
        }
    }

    /**
     * Shows even while visible or inside the interval. duration is in seconds, and this call still
     * resets mLastNotify, which delays the next throttled show.
     */
    public void showNotifyTextForce(String text, int duration) {
        if (mTextView != null) {
            mTextView.setTextSize(mTextSize);
            mTextView.setText(text);
            setVisibility(VISIBLE);
            mHandler.removeCallbacksAndMessages(null);
            mLastNotify = System.currentTimeMillis();
            Message msg = mHandler.obtainMessage(MSG_HIDE);
            mHandler.sendMessageDelayed(msg, duration * 1000);
        }
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_start_notify_widget, this);
        mTextView = view.findViewById(R.id.text_notify);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StartNotifyWidget, defStyle, 0);
        if (a.hasValue(R.styleable.StartNotifyWidget_duration)) {
            mDuration = a.getInt(R.styleable.StartNotifyWidget_duration, mDuration);
        }
        if (a.hasValue(R.styleable.StartNotifyWidget_interval)) {
            mInterval = a.getInt(R.styleable.StartNotifyWidget_interval, mInterval);
        }
        if (a.hasValue(R.styleable.StartNotifyWidget_textSize)) {
            mTextSize = a.getFloat(R.styleable.StartNotifyWidget_textSize, mTextSize);
        }

        a.recycle();
    }

    public static class HideHandler<T extends View> extends Handler {
        public final WeakReference<T> mViewRef;

        public HideHandler(T view) {
            mViewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // The widget may already have been collected; in that case the message does nothing.
            if (mViewRef.get() == null) {
                return;
            }
            // The cast ignores T, so this handler must wrap a StartNotifyWidget.
            StartNotifyWidget view = (StartNotifyWidget) mViewRef.get();
            if (msg.what == MSG_HIDE && view != null) {
                view.setVisibility(GONE);
            }
        }
    }
}
