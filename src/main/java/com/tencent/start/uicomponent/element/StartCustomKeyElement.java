/*
 * Turns touches on a button into key events for a listener, in one of two modes chosen by
 * elementKeyType. In click mode the listener hears a press on touch-down and a release on touch-up
 * or cancel. In toggle mode each touch-up flips a stored state, which is shown as the selected
 * look and reported as the pressed flag.
 */
package com.tencent.start.uicomponent.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.tencent.start.uicomponent.R;

public class StartCustomKeyElement extends AppCompatButton {

    public static final int KEY_SIGNAL_MOUSE_R = 0;
    public static final int KEY_CLICK = 1;
    public static final int KEY_ZOOM = 1;
    public static final int KEY_TOGGLE = 2; // Toggle key

    public static final int KEY_SCROLL = 3;
    public static final int KEY_CLICK_BACK = 4;
    public static final int KEY_HIDE_STICK = 5; // Hide stick

    public static final int KEY_SWITCH = 6;

    public static final int KEY_ASSIST = 7; // Assist

    public static final int KEY_CORRECTION = 8; // Correction

    /**
     * Any other value makes onTouchEvent consume touches without reporting them.
     */
    public int elementKeyType = KEY_CLICK;

    /**
     * Stays 0 when the layout does not set customKeyCode, because hasValue is checked before the
     * -1 fallback could apply.
     */
    public int customKeyCode;

    /**
     * Successive taps in toggle mode report true, false, true and so on.
     */
    public boolean toggled = false;

    public StartCustomKeyEventListener listener = null;

    public StartCustomKeyElement(Context context) {
        super(context);
        loadAttributes(context, null, 0);
    }

    public StartCustomKeyElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0);
    }

    public StartCustomKeyElement(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs, defStyle);
    }

    /**
     * Absent attributes leave the field initialisers in place, and the TypedArray is recycled once
     * both values are read.
     */
    private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StartCustomKeyElement, defStyle, 0);
        if (typedArray.hasValue(R.styleable.StartCustomKeyElement_elementKeyType)) {
            elementKeyType = typedArray.getInt(R.styleable.StartCustomKeyElement_elementKeyType, elementKeyType);
        }
        if (typedArray.hasValue(R.styleable.StartCustomKeyElement_customKeyCode)) {
            customKeyCode = typedArray.getInt(R.styleable.StartCustomKeyElement_customKeyCode, -1);
        }
        typedArray.recycle();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (elementKeyType == KEY_CLICK) {
            if (action == MotionEvent.ACTION_DOWN) {
                setPressed(true);
                if (listener != null) {
                    listener.onCustomKey(this, getElementKeyCode(), true);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                setPressed(false);
                if (listener != null) {
                    listener.onCustomKey(this, getElementKeyCode(), false);
                }
            }

            // Only a real touch-up fires click listeners, while a cancel only releases the key.
            if (action == MotionEvent.ACTION_UP) {
                performClick();
            }
        } else if (elementKeyType == KEY_TOGGLE) {
            // Touch-down only shows the pressed look; the flip, the selected look and the report
            // all wait for touch-up.
            if (action == MotionEvent.ACTION_DOWN) {
                setPressed(true);
            } else if (action == MotionEvent.ACTION_UP) {
                toggled = !toggled;
                setPressed(false);
                setSelected(toggled);
                if (listener != null) {
                    listener.onCustomKey(this, getElementKeyCode(), toggled);
                }
            }
        }
        return true;
    }

    public int getElementKeyCode() {
        return customKeyCode;
    }

    public void setElementKeyCode(int keyCode) {
        this.customKeyCode = keyCode;
    }

    public void setEventListener(StartCustomKeyEventListener listener) {
        this.listener = listener;
    }

    public interface StartCustomKeyEventListener {
        void onCustomKey(StartCustomKeyElement element, int customKeyCode, boolean isPressed);
    }
}
