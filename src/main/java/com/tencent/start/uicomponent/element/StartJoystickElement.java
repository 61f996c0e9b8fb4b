/*
 * Draws an on-screen joystick and turns drags on it into normalised stick positions and optional
 * button events for a listener. onMeasure derives every radius from the view height and places the
 * background at its default spot. Touches go through onTouchEvent to a StickGestureDetector whose
 * origin is kept at the background centre, and that detector calls back onStickPos and
 * onStickRelease. Those callbacks move the stick and report each edge of the pressed and staged
 * buttons once, using the state flags. They then invalidate so that onDraw repaints with the
 * current look.
 */
package com.tencent.start.uicomponent.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.tencent.start.uicomponent.R;
import com.tencent.start.uicomponent.event.StickGestureDetector;

public class StartJoystickElement extends View implements StickGestureDetector.StickListener {

    /**
     * When true, each new touch-down recentres the background and stick at the finger, clamped to
     * boundsRect.
     */
    public boolean backgroundMovable = false;

    public StickGestureDetector stickController;
    public Drawable backgroundDrawable;
    public Drawable pressedBackgroundDrawable;
    public Drawable stagedBackgroundDrawable;
    public Drawable stickBackgroundDrawable;
    public Drawable stickPressedBackgroundDrawable;
    public Drawable stickStagedBackgroundDrawable;
    /**
     * backgroundRadiusPercent is a fraction of half the measured height, and the other radius
     * percents are fractions of backgroundRadius. The relative X and Y are fractions of the
     * measured width and height.
     */
    public float backgroundRadiusPercent = 1.0f;
    public float defaultStickRelativeX = 0.5f;
    public float defaultStickRelativeY = 0.5f;
    public float deadRadiusPercent = 0.1f;
    public float stickRadiusPercent = 0.8f;
    public float stagedRadiusPercent = 0.8f;
    /**
     * Pixel radii computed in onMeasure. With the 350 px default size and default percents they
     * are 175, 17, 140 and 140, so the stick can travel 175 - 140 = 35 px from the centre.
     */
    public int backgroundRadius, deadRadius, stickRadius, stagedRadius;
    public int defaultStickX, defaultStickY, stickX, stickY;
    public Rect backgroundRect = new Rect();
    public Rect stickRect = new Rect();
    /**
     * Region the background centre may occupy when backgroundMovable is set: the view inset by
     * backgroundRadius on every side.
     */
    public Rect boundsRect = new Rect();

    public boolean touched = false;

    /**
     * Last stick angle in radians as given by the detector, or -1.0 after release; onDraw uses it
     * to aim the staged overlay.
     */
    public double angle = -1.0;
    /**
     * A code of -1 means no such button is configured. pressedButtonDown and stagedButtonDown hold
     * the state last reported to the listener, so each press and release is sent once.
     */
    public int pressedButtonCode = -1;
    public int stagedButtonCode = -1;
    public boolean pressedButtonDown = false;
    public boolean stagedButtonDown = false;
    /**
     * True once a move outside the dead radius has been reported, so a return inside it sends a
     * single (0, 0).
     */
    public boolean moveReported = false;

    public StartJoystickEventListener listener = null;

    public StartJoystickElement(Context context) {
        super(context);
        loadAttributes(null, 0);
    }

    public StartJoystickElement(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0);
    }

    public StartJoystickElement(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs, defStyle);
    }

    private void loadAttributes(@Nullable AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StartJoystickElement, defStyle, 0);

        if (typedArray.hasValue(R.styleable.StartJoystickElement_elementJoystickBackground)) {
            backgroundDrawable = typedArray.getDrawable(R.styleable.StartJoystickElement_elementJoystickBackground);
            // The drawable gets this view as its callback, so its own invalidation requests redraw
            // this view.
            backgroundDrawable.setCallback(this);
        }
        if (typedArray.hasValue(R.styleable.StartJoystickElement_elementJoystickPressedBackground)) {
            pressedBackgroundDrawable = typedArray.getDrawable(R.styleable.StartJoystickElement_elementJoystickPressedBackground);
            pressedBackgroundDrawable.setCallback(this);
        }
        if (typedArray.hasValue(R.styleable.StartJoystickElement_elementJoystickStagedBackground)) {
            stagedBackgroundDrawable = typedArray.getDrawable(R.styleable.StartJoystickElement_elementJoystickStagedBackground);
            stagedBackgroundDrawable.setCallback(this);
        }
        if (typedArray.hasValue(R.styleable.StartJoystickElement_elementJoystickStickBackground)) {
            stickBackgroundDrawable = typedArray.getDrawable(R.styleable.StartJoystickElement_elementJoystickStickBackground);
            stickBackgroundDrawable.setCallback(this);
        }
        if (typedArray.hasValue(R.styleable.StartJoystickElement_elementJoystickStickPressedBackground)) {
            stickPressedBackgroundDrawable = typedArray.getDrawable(R.styleable.StartJoystickElement_elementJoystickStickPressedBackground);
            stickPressedBackgroundDrawable.setCallback(this);
        }
        if (typedArray.hasValue(R.styleable.StartJoystickElement_elementJoystickStickStagedBackground)) {
            stickStagedBackgroundDrawable = typedArray.getDrawable(R.styleable.StartJoystickElement_elementJoystickStickStagedBackground);
            stickStagedBackgroundDrawable.setCallback(this);
        }

        backgroundMovable = typedArray.getBoolean(R.styleable.StartJoystickElement_elementJoystickBackgroundMovable, backgroundMovable);

        backgroundRadiusPercent = typedArray.getFloat(R.styleable.StartJoystickElement_elementJoystickBackgroundRadiusPercent, backgroundRadiusPercent);
        deadRadiusPercent = typedArray.getFloat(R.styleable.StartJoystickElement_elementJoystickDeadRadiusPercent, deadRadiusPercent);
        stickRadiusPercent = typedArray.getFloat(R.styleable.StartJoystickElement_elementJoystickStickRadiusPercent, stickRadiusPercent);
        stagedRadiusPercent = typedArray.getFloat(R.styleable.StartJoystickElement_elementJoystickStagedRadiusPercent, stagedRadiusPercent);
        defaultStickRelativeX = typedArray.getFloat(R.styleable.StartJoystickElement_elementJoystickDefaultStickRelativeX, defaultStickRelativeX);
        defaultStickRelativeY = typedArray.getFloat(R.styleable.StartJoystickElement_elementJoystickDefaultStickRelativeY, defaultStickRelativeY);
        pressedButtonCode = typedArray.getInt(R.styleable.StartJoystickElement_elementJoystickStickPressedBtnCode, pressedButtonCode);
        stagedButtonCode = typedArray.getInt(R.styleable.StartJoystickElement_elementJoystickStickStagedBtnCode, stagedButtonCode);

        typedArray.recycle();

        // Built last so that it exists before onMeasure calls resetStick, which sets its origin.
        stickController = new StickGestureDetector(getContext(), this, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Background look priority is the staged state first, then touched, then the plain
        // drawable; a missing drawable falls through to the next choice.
        if (stagedButtonDown && stagedBackgroundDrawable != null) {
            stagedBackgroundDrawable.setBounds(backgroundRect);
            stagedBackgroundDrawable.draw(canvas);
        } else if (touched && pressedBackgroundDrawable != null) {
            pressedBackgroundDrawable.setBounds(backgroundRect);
            pressedBackgroundDrawable.draw(canvas);
        } else if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(backgroundRect);
            backgroundDrawable.draw(canvas);
        }
        if (touched && stickPressedBackgroundDrawable != null) {
            stickRect.set(stickX - stickRadius, stickY - stickRadius, stickX + stickRadius, stickY + stickRadius);
            stickPressedBackgroundDrawable.setBounds(stickRect);
            stickPressedBackgroundDrawable.draw(canvas);
        } else if (stickBackgroundDrawable != null) {
            stickRect.set(stickX - stickRadius, stickY - stickRadius, stickX + stickRadius, stickY + stickRadius);
            stickBackgroundDrawable.setBounds(stickRect);
            stickBackgroundDrawable.draw(canvas);
        }

        // The drawable is set in the top-right quadrant of the background, whose middle points at
        // -45 degrees with y growing down. Rotating by the angle plus 45 degrees turns that middle
        // toward the stick direction; for example, an angle of 0 rotates it 45 degrees so it
        // points right.
        if (stagedButtonDown && stickStagedBackgroundDrawable != null) {
            canvas.save();
            canvas.rotate((float) Math.toDegrees(angle) + 45, backgroundRect.centerX(), backgroundRect.centerY());
            stickStagedBackgroundDrawable.setBounds(backgroundRect.centerX(), backgroundRect.top, backgroundRect.right, backgroundRect.centerY());
            stickStagedBackgroundDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size from the super call is replaced by setMeasuredDimension: AT_MOST and EXACTLY
        // take the offered size and UNSPECIFIED takes 350.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultSize = 350;
        int measuredWidth = measureSize(widthMeasureSpec, defaultSize);
        int measuredHeight = measureSize(heightMeasureSpec, defaultSize);
        setMeasuredDimension(measuredWidth, measuredHeight);
        // Radii depend on the height only, so a view wider than it is tall keeps a circle sized to
        // its height.
        backgroundRadius = (int) (measuredHeight * backgroundRadiusPercent / 2);
        deadRadius = (int) (backgroundRadius * deadRadiusPercent);
        stickRadius = (int) (backgroundRadius * stickRadiusPercent);
        stagedRadius = (int) (backgroundRadius * stagedRadiusPercent);
        defaultStickX = (int) (measuredWidth * defaultStickRelativeX);
        defaultStickY = (int) (measuredHeight * defaultStickRelativeY);
        // Runs on each measure, so the stick returns to its default spot and the detector origin
        // is refreshed whenever the view is measured.
        resetStick();
        boundsRect.set(backgroundRadius, backgroundRadius, measuredWidth - backgroundRadius, measuredHeight - backgroundRadius);
    }

    @Override
    public boolean onStickPos(int distance, double angle) {
        touched = true;
        this.angle = angle;
        // The offset is limited to the travel backgroundRadius - stickRadius. With 35 px of
        // travel, a drag of 50 px at angle 0 puts the stick 35 px right of centre, and a drag of
        // 20 px at pi/2 puts it 20 px below.
        float distanceX = distance > 0 ? (float) (Math.min(distance, backgroundRadius - stickRadius) * Math.cos(angle)) : 0;
        float distanceY = distance > 0 ? (float) (Math.min(distance, backgroundRadius - stickRadius) * Math.sin(angle)) : 0;
        stickX = (int) (backgroundRect.centerX() + distanceX);
        stickY = (int) (backgroundRect.centerY() + distanceY);
        // Inside the dead radius the stick is drawn as moved, but no move is reported; a stick
        // brought back there after a move reports the centre once.
        if (distance >= deadRadius) {
            if (listener != null) {
                moveReported = true;
                // Each axis is divided by the travel, which gives values from -1 to 1; the two
                // drags above report (1.0, 0.0) and about (0.0, 0.571).
                listener.onJoystickMove(this, clampMagnitude(distanceX, backgroundRadius - stickRadius) / (backgroundRadius - stickRadius),
                        clampMagnitude(distanceY, backgroundRadius - stickRadius) / (backgroundRadius - stickRadius));
                if (stagedButtonCode != -1) {
                    // Uses the raw distance, not the clamped one. The staged button is held while
                    // the finger is at least stagedRadius from the centre and released when it
                    // comes back nearer, and only changes are reported.
                    if (distance >= stagedRadius) {
                        if (!stagedButtonDown) {
                            stagedButtonDown = true;
                            listener.onJoystickStagedButtonKey(this, stagedButtonCode, true);
                        }
                    } else {
                        if (stagedButtonDown) {
                            stagedButtonDown = false;
                            listener.onJoystickStagedButtonKey(this, stagedButtonCode, false);
                        }
                    }
                }
            }
        } else if (listener != null && moveReported) {
            moveReported = false;
            listener.onJoystickMove(this, 0.0f, 0.0f);
            if (stagedButtonDown) {
                stagedButtonDown = false;
                listener.onJoystickStagedButtonKey(this, stagedButtonCode, false);
            }
        }
        // The pressed button goes down on the first position callback of a touch and stays down
        // until onStickRelease.
        if (listener != null && pressedButtonCode != -1) {
            if (!pressedButtonDown) {
                pressedButtonDown = true;
                listener.onJoystickPressedButtonKey(this, pressedButtonCode, true);
            }
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onStickRelease(int distance, double angle) {
        // Always reports a (0, 0) move when a listener is set. It then releases the staged and
        // pressed buttons only if they were reported down.
        touched = false;
        moveReported = false;
        this.angle = -1.0;
        resetStick();
        if (listener != null) {
            listener.onJoystickMove(this, 0.0f, 0.0f);
            if (stagedButtonCode != -1) {
                if (stagedButtonDown) {
                    stagedButtonDown = false;
                    listener.onJoystickStagedButtonKey(this, stagedButtonCode, false);
                }
            }
        }
        if (listener != null && pressedButtonCode != -1) {
            if (pressedButtonDown) {
                pressedButtonDown = false;
                listener.onJoystickPressedButtonKey(this, pressedButtonCode, false);
            }
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first touch-down of a gesture moves the background; later events go straight to
        // the detector with the origin it already has.
        if (backgroundMovable && !touched && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int eventX = (int) event.getX();
            int eventY = (int) event.getY();
            // Clamping the centre into boundsRect keeps the whole background circle inside the
            // view.
            stickX = clampInt(eventX, boundsRect.left, boundsRect.right);
            stickY = clampInt(eventY, boundsRect.top, boundsRect.bottom);
            stickRect.set(stickX - stickRadius, stickY - stickRadius, stickX + stickRadius, stickY + stickRadius);
            backgroundRect.set(stickX - backgroundRadius, stickY - backgroundRadius, stickX + backgroundRadius, stickY + backgroundRadius);
            stickController.setOrigin(backgroundRect.centerX(), backgroundRect.centerY());
        }
        return stickController.handleTouchEvent(event);
    }

    /**
     * Puts the stick and the background centre on the default position and points the detector at
     * that centre.
     */
    private void resetStick() {
        stickX = defaultStickX;
        stickY = defaultStickY;
        stickRect.set(defaultStickX - stickRadius, defaultStickY - stickRadius, defaultStickX + stickRadius, defaultStickY + stickRadius);
        backgroundRect.set(stickX - backgroundRadius, stickY - backgroundRadius, stickX + backgroundRadius, stickY + backgroundRadius);
        stickController.setOrigin(backgroundRect.centerX(), backgroundRect.centerY());
    }

    private int measureSize(int measureSpec, int defaultSize) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        } else {
            return defaultSize;
        }
    }

    /**
     * Caps value to plus or minus magnitude while keeping its sign; for example, -50 with
     * magnitude 35 gives -35.
     */
    private float clampMagnitude(float value, float magnitude) {
        if (Math.abs(value) >= magnitude) {
            if (value > 0) {
                return magnitude;
            } else {
                return -magnitude;
            }
        }
        return value;
    }

    private int clampInt(int value, int min, int max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        }
        return value;
    }

    public void setEventListener(StartJoystickEventListener listener) {
        this.listener = listener;
    }

    public interface StartJoystickEventListener {

        void onJoystickMove(StartJoystickElement joystick, float percentX, float percentY);

        void onJoystickPressedButtonKey(StartJoystickElement joystick, int pressedButtonCode, boolean isPressed);

        void onJoystickStagedButtonKey(StartJoystickElement joystick, int stagedButtonCode, boolean isStaged);
    }
}
