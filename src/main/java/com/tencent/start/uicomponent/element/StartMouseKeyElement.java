/*
 * Turns touches on a button into mouse-button events for a listener, with a press on touch-down
 * and a release on touch-up or cancel. Each event carries keyCode and either the stored pointer
 * position or the -1 values CURRENT_POS_X and CURRENT_POS_Y.
 */
package com.tencent.start.uicomponent.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.tencent.start.uicomponent.R;

public class StartMouseKeyElement extends AppCompatButton {

    /**
     * Both markers are -1, so a position field left at -1 is in its unset state.
     */
    public static final int CURRENT_POS_X = -1;
    public static final int CURRENT_POS_Y = -1;
    public int keyCode;
    public int posX = CURRENT_POS_X;
    public int posY = CURRENT_POS_Y;

    public StartMouseKeyEventListener listener = null;

    public StartMouseKeyElement(Context context) {
        super(context);
        loadAttributes(null, 0);
    }

    public StartMouseKeyElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0);
    }

    public StartMouseKeyElement(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs, defStyle);
    }

    /**
     * Absent attributes keep the initial values: keyCode stays 0 and both positions stay -1. The
     * fallback 1 is never used, because hasValue is checked first.
     */
    private void loadAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StartMouseKeyElement, defStyle, 0);

        if (typedArray.hasValue(R.styleable.StartMouseKeyElement_mouseKeyCode)) {
            keyCode = typedArray.getInt(R.styleable.StartMouseKeyElement_mouseKeyCode, 1);
        }
        if (typedArray.hasValue(R.styleable.StartMouseKeyElement_mousePosX)) {
            posX = typedArray.getInt(R.styleable.StartMouseKeyElement_mousePosX, posX);
        }
        if (typedArray.hasValue(R.styleable.StartMouseKeyElement_mousePosY)) {
            posY = typedArray.getInt(R.styleable.StartMouseKeyElement_mousePosY, posY);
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
        if (action == MotionEvent.ACTION_DOWN) {
            setPressed(true);
            if (listener != null) {
                // The stored position is sent only when both coordinates are set. If either is -1,
                // both are sent as -1; for example, posX 100 with posY -1 gives (-1, -1).
                if (getElementPosX() != CURRENT_POS_X && getElementPosY() != CURRENT_POS_Y) {
                    listener.onMouseKey(this, getElementKeyCode(), getElementPosX(), getElementPosY(), true);
                } else {
                    listener.onMouseKey(this, getElementKeyCode(), CURRENT_POS_X, CURRENT_POS_Y, true);
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setPressed(false);
            if (listener != null) {
                // The release uses the same rule, with the fields read again at this point, so a
                // position changed while the button is held is reported on release.
                if (getElementPosX() != CURRENT_POS_X && getElementPosY() != CURRENT_POS_Y) {
                    listener.onMouseKey(this, getElementKeyCode(), getElementPosX(), getElementPosY(), false);
                } else {
                    listener.onMouseKey(this, getElementKeyCode(), CURRENT_POS_X, CURRENT_POS_Y, false);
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

    public int getElementPosX() {
        return posX;
    }

    public int getElementPosY() {
        return posY;
    }

    public void setElementKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    /**
     * These setters send nothing themselves; the new values are used from the next touch event on.
     */
    public void setElementPosX(int posX) {
        this.posX = posX;
    }

    public void setElementPosY(int posY) {
        this.posY = posY;
    }

    public void setEventListener(StartMouseKeyEventListener listener) {
        this.listener = listener;
    }

    public interface StartMouseKeyEventListener {

        void onMouseKey(StartMouseKeyElement element, int keyCode, int mouseX, int mouseY, boolean isPressed);
    }
}
