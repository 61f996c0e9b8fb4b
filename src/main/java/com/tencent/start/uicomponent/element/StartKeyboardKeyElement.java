/*
 * Turns touches on a button into keyboard events for a listener, with optional Ctrl, Alt and Shift
 * wrapped around the key and optional automatic repeats. triggerType picks when the repeats run.
 * In up mode the key is pressed and released with the finger, and repeatCount extra taps are
 * scheduled after release through sendKey. In down mode the repeats are posted on touch-down and
 * each checks isPressed. Every modifier press and release goes through dispatchModifiers, which
 * reads combineFlags.
 */
package com.tencent.start.uicomponent.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.tencent.start.uicomponent.R;

public class StartKeyboardKeyElement extends AppCompatButton {

    public static int TRIGGER_TYPE_UP = 0;
    public static int TRIGGER_TYPE_DOWN = 1;

    public int keyCode;
    public int keyMeta = 0;

    public int triggerType = TRIGGER_TYPE_UP;

    /**
     * Bit mask of ctrlFlag, altFlag and shiftFlag; for example, 5 holds Ctrl and Shift around the
     * key.
     */
    public int combineFlags = 0;
    /**
     * repeatInterval and pressDelay are milliseconds passed to postDelayed, and pressDelay is how
     * long each generated tap is held.
     */
    public int repeatCount = 0;
    public int repeatInterval = 16;

    public final int ctrlFlag = 1;

    public final int altFlag = 2;

    public final int shiftFlag = 4;

    public final int pressDelay = 32;

    public StartKeyboardKeyEventListener listener = null;

    public StartKeyboardKeyElement(Context context) {
        super(context);
        loadAttributes(null, 0);
    }

    public StartKeyboardKeyElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0);
    }

    public StartKeyboardKeyElement(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs, defStyle);
    }

    /**
     * Reads the key, meta, modifier mask, repeat settings and trigger type. An absent attribute
     * keeps the field's initial value, so keyCode stays 0 when it is not set.
     */
    private void loadAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StartKeyboardKeyElement, defStyle, 0);

        if (typedArray.hasValue(R.styleable.StartKeyboardKeyElement_keyboardKeyCode)) {
            keyCode = typedArray.getInt(R.styleable.StartKeyboardKeyElement_keyboardKeyCode, -1);
        }
        if (typedArray.hasValue(R.styleable.StartKeyboardKeyElement_keyboardKeyMeta)) {
            keyMeta = typedArray.getInt(R.styleable.StartKeyboardKeyElement_keyboardKeyMeta, 0);
        }
        if (typedArray.hasValue(R.styleable.StartKeyboardKeyElement_keyboardKeyCombine)) {
            combineFlags = typedArray.getInt(R.styleable.StartKeyboardKeyElement_keyboardKeyCombine, combineFlags);
        }
        if (typedArray.hasValue(R.styleable.StartKeyboardKeyElement_keyboardKeyRepeat)) {
            repeatCount = typedArray.getInt(R.styleable.StartKeyboardKeyElement_keyboardKeyRepeat, repeatCount);
        }
        if (typedArray.hasValue(R.styleable.StartKeyboardKeyElement_keyboardKeyRepeatInterval)) {
            repeatInterval = typedArray.getInt(R.styleable.StartKeyboardKeyElement_keyboardKeyRepeatInterval, repeatInterval);
        }
        if (typedArray.hasValue(R.styleable.StartKeyboardKeyElement_keyboardKeyTriggerType)) {
            triggerType = typedArray.getInt(R.styleable.StartKeyboardKeyElement_keyboardKeyTriggerType, triggerType);
        }
        typedArray.recycle();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Both modes press the modifiers before the key and release them after it, so the listener
        // sees Ctrl down, key down, key up, Ctrl up.
        if (triggerType == TRIGGER_TYPE_UP) {
            if (action == MotionEvent.ACTION_DOWN) {
                setPressed(true);
                if (listener != null) {
                    dispatchModifiers(getElementKeyMeta(), true);
                    listener.onKeyboardKey(this, getElementKeyCode(), getElementKeyMeta(), true);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                setPressed(false);
                if (listener != null) {
                    listener.onKeyboardKey(this, getElementKeyCode(), getElementKeyMeta(), false);
                    dispatchModifiers(getElementKeyMeta(), false);
                    // Extra taps start after release. Each delay is repeatInterval times (i + 1),
                    // plus pressDelay from the second tap on, so with the defaults and three
                    // repeats they start at 16, 64 and 80 ms. They are also scheduled after a
                    // cancel.
                    for (int i = 0; i < repeatCount; ++i) {
                        int startDelay = repeatInterval * (i + 1);
                        if (i > 0) {
                            startDelay += pressDelay;
                        }
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendKey(getElementKeyCode(), getElementKeyMeta());
                            }
                        }, startDelay);
                    }
                }
            }
        } else if (triggerType == TRIGGER_TYPE_DOWN) {
            if (action == MotionEvent.ACTION_DOWN) {
                setPressed(true);
                if (listener != null) {
                    dispatchModifiers(getElementKeyMeta(), true);
                    listener.onKeyboardKey(this, getElementKeyCode(), getElementKeyMeta(), true);
                    // These repeats are posted, so the UI thread is not blocked. Each one takes
                    // pressDelay + repeatInterval, or 48 ms with the defaults, and stops once the
                    // key is released.
                    for (int i = 0; i < repeatCount; ++i) {
                        // With the defaults, repeat i sends a release at i * 48 + 32 ms and a
                        // press at i * 48 + 48 ms, so i = 0 gives 32 and 48 and i = 1 gives 80 and
                        // 96. Modifiers are not resent because they stay down for the whole hold.
                        final long base = (long) i * (pressDelay + repeatInterval);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null && isPressed()) {
                                    listener.onKeyboardKey(StartKeyboardKeyElement.this, getElementKeyCode(), getElementKeyMeta(), false);
                                }
                            }
                        }, base + pressDelay);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null && isPressed()) {
                                    listener.onKeyboardKey(StartKeyboardKeyElement.this, getElementKeyCode(), getElementKeyMeta(), true);
                                }
                            }
                        }, base + pressDelay + repeatInterval);
                    }
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // The release order mirrors the press: key first, then modifiers.
                setPressed(false);
                if (listener != null) {
                    listener.onKeyboardKey(this, getElementKeyCode(), getElementKeyMeta(), false);
                    dispatchModifiers(getElementKeyMeta(), false);
                }
            }
        }
        // Only a real touch-up fires click listeners, while a cancel only releases. Returning true
        // keeps the view receiving the rest of the gesture.
        if (action == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    public int getElementKeyCode() {
        return keyCode;
    }

    public int getElementKeyMeta() {
        return keyMeta;
    }

    public void setElementKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    /**
     * Sets keyMeta, which is passed unchanged with every event this view sends, modifier events
     * included.
     */
    public void setElementKeyMeta(int order) {
        this.keyMeta = order;
    }

    public void setEventListener(StartKeyboardKeyEventListener listener) {
        this.listener = listener;
    }

    /**
     * Sends one event per set flag, in the order Ctrl, Alt, Shift, using the left-hand key codes
     * and the main key's meta.
     */
    private void dispatchModifiers(int keyMeta, boolean isPressed) {
        if (listener != null) {
            if ((combineFlags & ctrlFlag) != 0) {
                listener.onKeyboardKey(this, KeyEvent.KEYCODE_CTRL_LEFT, keyMeta, isPressed);
            }
            if ((combineFlags & altFlag) != 0) {
                listener.onKeyboardKey(this, KeyEvent.KEYCODE_ALT_LEFT, keyMeta, isPressed);
            }
            if ((combineFlags & shiftFlag) != 0) {
                listener.onKeyboardKey(this, KeyEvent.KEYCODE_SHIFT_LEFT, keyMeta, isPressed);
            }
        }
    }

    /**
     * Makes one complete tap: modifiers and key go down now, then the key and modifiers go up
     * pressDelay ms later through postDelayed.
     */
    private void sendKey(final int keyCode, final int keyMeta) {
        if (listener != null) {
            dispatchModifiers(keyMeta, true);
            listener.onKeyboardKey(this, keyCode, keyMeta, true);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onKeyboardKey(StartKeyboardKeyElement.this, keyCode, keyMeta, false);
                    dispatchModifiers(keyMeta, false);
                }
            }, pressDelay);
        }
    }

    public interface StartKeyboardKeyEventListener {

        void onKeyboardKey(StartKeyboardKeyElement element, int keyCode, int keyMeta, boolean isPressed);
    }
}
