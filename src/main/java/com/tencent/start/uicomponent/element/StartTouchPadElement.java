/*
 * View that turns one finger's drag into relative mouse movement reported to a listener, scaled by
 * moveFactor. On touch down it saves the pointer id and position, and the move handler follows
 * that pointer and measures deltas from that position. In the two drag modes, touch down also
 * sends a press of mouse button 1 or 2 at the configured start position. Touch up or cancel then
 * sends the release with -1 for both positions. Move mode sends no button events. Mode, start
 * position and factor come from layout attributes and can be changed through the setters.
 */
package com.tencent.start.uicomponent.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.start.uicomponent.R;

/**
 * <pre>
 * 显示触控板, 模拟鼠标移动与拖拽
 *    <declare-styleable name="StartTouchPadElement" />
 * </pre>
 */
public class StartTouchPadElement extends View {

    /**
     * Values matched by the switches in onTouchEvent. Any other mode value still sends movement
     * but no button events.
     */
    public static final int MODE_MOVE = 1;
    public static final int MODE_L_DRAG = 2;
    public static final int MODE_R_DRAG = 3;

    /**
     * Sent as the position on every button release, and used as the default start position for
     * presses.
     */
    public static final int CURRENT_POS_X = -1;
    public static final int CURRENT_POS_Y = -1;

    public int mode = MODE_MOVE;
    public int pointerId = 0;
    public float lastX = -1.0f;
    public float lastY = -1.0f;
    public int initPosX = CURRENT_POS_X;
    public int initPosY = CURRENT_POS_Y;
    public float moveFactor = 1.0f;
    public StartTouchPadListener eventListener = null;

    public StartTouchPadElement(Context context) {
        super(context);
        initAttrs(context, null, 0);
    }

    public StartTouchPadElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0);
    }

    public StartTouchPadElement(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    /**
     * Attributes overwrite their fields only when present, keeping the field initializers as
     * defaults.
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StartTouchPadElement, defStyleAttr, 0);

        if (ta.hasValue(R.styleable.StartTouchPadElement_touchPadMode)) {

            mode = ta.getInt(R.styleable.StartTouchPadElement_touchPadMode, mode);
        }

        if (ta.hasValue(R.styleable.StartTouchPadElement_initPosX)) {

            initPosX = ta.getInt(R.styleable.StartTouchPadElement_initPosX, initPosX);
        }

        if (ta.hasValue(R.styleable.StartTouchPadElement_initPosY)) {

            initPosY = ta.getInt(R.styleable.StartTouchPadElement_initPosY, initPosY);
        }

        if (ta.hasValue(R.styleable.StartTouchPadElement_moveFactor)) {

            moveFactor = ta.getFloat(R.styleable.StartTouchPadElement_moveFactor, moveFactor);
        }

        ta.recycle();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setInitPosX(int posX) {
        this.initPosX = posX;
    }

    public void setInitPosY(int posY) {
        this.initPosY = posY;
    }

    public void setFactor(float factor) {
        this.moveFactor = factor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // getAction is not masked, so the down and up events of extra pointers match no case and
        // are ignored. Only the first finger's down and the final up or cancel change state.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                setPressed(true);

                // Remembers the first pointer's id so later moves follow that finger even if its
                // index changes, and resets the reference point that deltas are measured from.
                pointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();

                if (null != eventListener) {

                    switch (mode) {

                        case MODE_MOVE:

                            break;

                        case MODE_L_DRAG:

                            // 1: 鼠标左键
                            eventListener.onTouchPadMouseKey(this, 1, this.initPosX,
                                    this.initPosY, true);

                            break;

                        case MODE_R_DRAG:

                            // 2: 鼠标右键
                            eventListener.onTouchPadMouseKey(this, 2, this.initPosX,
                                    this.initPosY, true);

                            break;

                        default:

                            break;
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:

                // findPointerIndex returns -1 when the tracked pointer is not in this event. The
                // move is then skipped, leaving lastX and lastY unchanged.
                final int i = event.findPointerIndex(pointerId);

                if (i != -1 && null != eventListener) {

                    float currentX = event.getX(i);
                    float currentY = event.getY(i);

                    // Deltas are truncated to int before scaling, and lastX and lastY advance by
                    // the whole pixels sent only, so the fractions add up over slow moves.
                    // Example: two 0.6 px steps send 0, then 1; 1.9 px with factor 2 gives 2.
                    int deltaX = (int) (currentX - lastX);
                    int deltaY = (int) (currentY - lastY);

                    // The cast after scaling truncates toward zero for both signs. For example,
                    // deltaX -3 with factor 1.5 gives -4.5, which is sent as -4.
                    eventListener.onTouchPadMouseMove(this, (int) ((float) deltaX * moveFactor),
                            (int) ((float) deltaY * moveFactor));

                    lastX += deltaX;
                    lastY += deltaY;
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if (null != eventListener) {

                    switch (mode) {

                        case MODE_MOVE:

                            break;

                        case MODE_L_DRAG:

                            // The release reuses the button code from the press and passes
                            // CURRENT_POS_X and CURRENT_POS_Y instead of a start position.
                            eventListener.onTouchPadMouseKey(this, 1, CURRENT_POS_X,
                                    CURRENT_POS_Y, false);

                            break;

                        case MODE_R_DRAG:

                            eventListener.onTouchPadMouseKey(this, 2, CURRENT_POS_X,
                                    CURRENT_POS_Y, false);

                            break;

                        default:

                            break;
                    }
                }

                setPressed(false);

                break;

            default:

                break;
        }

        // Returning true for every event, including ignored ones, keeps this view the target of
        // the rest of the gesture.
        return true;
    }

    public void setEventListener(StartTouchPadListener listener) {
        this.eventListener = listener;
    }

    /**
     * With no listener set, touches only update the pressed state and the tracked position.
     */
    public interface StartTouchPadListener {

        void onTouchPadMouseMove(StartTouchPadElement view, int deltaX, int deltaY);

        void onTouchPadMouseKey(StartTouchPadElement view, int btnCode, int pressDeltaX, int pressDeltaY, boolean btnPressed);
    }
}
