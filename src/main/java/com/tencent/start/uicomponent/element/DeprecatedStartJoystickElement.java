/*
 * Draws a virtual joystick as a background drawable filling the padded area, with a stick drawable
 * that follows the finger. Every touch event goes to a StickGestureDetector, which calls back
 * onStickPos and onStickRelease with a distance and an angle from the origin it was given.
 * onStickPos turns these into a new stick centre and into axis values in [-1, 1] for the listener.
 * onStickRelease re-centres the stick and reports (0, 0). The bounds and the detector origin are
 * set only on the first onDraw, so onStickPos and onStickRelease depend on a draw having happened
 * first.
 */
package com.tencent.start.uicomponent.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.start.uicomponent.R;
import com.tencent.start.uicomponent.event.StickGestureDetector;

/**
 * Deprecated version of the joystick element.
 */
public class DeprecatedStartJoystickElement extends View implements StickGestureDetector.StickListener {

    // 摇杆背景区域的半径，摇杆偏移量以此为上限
    public int backRadius = dpToPx(57);
    // 摇杆死区半径，触摸距离小于此值时不回调移动事件
    public int deadRadius = 0;
    // 摇杆头部的半径
    public int stickRadius = dpToPx(31);
    public int touchSlop = 0;
    // 虚拟摇杆背景
    public Drawable backgroundDrawable;
    // 虚拟摇杆的摇杆背景
    public Drawable stickDrawable;
    public Paint paint = new Paint();
    // 布局区域
    public Rect bounds;
    // 摇杆区域
    public Rect stickBounds;
    public double stickAngle;
    // 虚拟摇杆的位置中心点横纵坐标，此点标识虚拟摇杆的区域的中点
    public int stickCenterX, stickCenterY;
    public RectF arcBounds;
    // 手势处理
    public StickGestureDetector touchHandler;
    // 摇杆事件监听器
    public DeprecatedStartJoystickEventListener eventListener;

    /**
     * Every constructor must reach initAttributes, because the gesture detector that onTouchEvent
     * uses is created there.
     */
    public DeprecatedStartJoystickElement(Context context) {
        super(context);

        // The listener stays null until setEventListener is called; each callback checks for null
        // before notifying.
        eventListener = null;
        initAttributes(null, 0);
    }

    public DeprecatedStartJoystickElement(Context context, AttributeSet attrs) {
        super(context, attrs);

        eventListener = null;
        initAttributes(attrs, 0);
    }

    public DeprecatedStartJoystickElement(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        eventListener = null;
        initAttributes(attrs, defStyleAttr);
    }

    public void setEventListener(DeprecatedStartJoystickEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Keeps a coordinate within [-radius, radius]: values whose magnitude is below radius pass
     * through, others become ±radius, e.g. -80 with radius 57 gives -57.
     */
    private float clampToRadius(float coordinate, float radius) {
        if (Math.abs(coordinate) < radius) {
            return coordinate;
        }
        return coordinate > 0 ? radius : -radius;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel, e.g. 57dp at density 2.75 gives
     * 156.75 + 0.5 = 157.25, so 157. Field initializers use it, which works because they run after
     * the View constructor has set up resources.
     */
    private int dpToPx(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int px = (int) (dp * metrics.density + 0.5f);
        return px;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Runs once, on the first draw, when the size is known; r and b work out to width -
        // paddingRight and height - paddingBottom. bounds is never recomputed, so later size
        // changes keep the first rectangle.
        if (bounds == null) {
            int l = getPaddingLeft();
            int t = getPaddingTop();
            int r = l + (getWidth() - l - getPaddingRight());
            int b = t + (getHeight() - t - getPaddingBottom());
            bounds = new Rect(l, t, r, b);
            // Giving the detector the centre as origin makes the radius and angle it reports
            // relative to the middle of the joystick.
            touchHandler.setOrigin(bounds.centerX(), bounds.centerY());
            stickCenterX = bounds.centerX();
            stickCenterY = bounds.centerY();
            stickBounds =
                new Rect(stickCenterX - stickRadius, stickCenterY - stickRadius, stickCenterX + stickRadius,
                    stickCenterY + stickRadius);
        }

        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(bounds);
            backgroundDrawable.draw(canvas);
        }

        if (stickDrawable != null) {
            // Rebuilt on every draw from the centre that the stick callbacks last set, so a
            // stickRadius changed through the setter takes effect on the next draw.
            stickBounds.set(stickCenterX - stickRadius, stickCenterY - stickRadius, stickCenterX + stickRadius, stickCenterY + stickRadius);
            stickDrawable.setBounds(stickBounds);
            stickDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onStickPos(int radius, double angle) {
        // Converts polar to screen offsets, with the distance capped at backRadius so the head
        // never leaves the background. For example, radius 100, backRadius 57 and angle 0 give
        // stickX 57 and stickY 0.
        float stickX = (float) (Math.cos(angle) * Math.min(radius, backRadius));
        float stickY = (float) (Math.sin(angle) * Math.min(radius, backRadius));
        stickCenterX = (int) (bounds.centerX() + stickX);
        stickCenterY = (int) (bounds.centerY() + stickY);
        // Inside the dead zone the head still moves on screen, but no event is sent; with the
        // default deadRadius of 0, every position is reported.
        if (radius >= deadRadius && eventListener != null) {
            // xAxis 和 yAxis 取值范围都是 -1.0 到 1.0
            float xAxis = clampToRadius(stickX, backRadius) / backRadius;
            // Dividing the clamped offset by backRadius scales it to [-1, 1]; the earlier example
            // gives xAxis 1.0 and yAxis 0.0.
            float yAxis = clampToRadius(stickY, backRadius) / backRadius;
            eventListener.onDeprecatedJoystickMove(this, xAxis, yAxis);
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onStickRelease(int radius, double angle) {
        // On release the head snaps back to the centre, and a zero deflection is reported so the
        // listener does not keep the last axis values.
        stickCenterX = bounds.centerX();
        stickCenterY = bounds.centerY();

        if (eventListener != null) {
            eventListener.onDeprecatedJoystickMove(this, 0.0f, 0.0f);
        }

        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Nothing is handled here; the detector decides what is consumed and drives the stick
        // callbacks.
        return touchHandler.handleTouchEvent(event);
    }

    /**
     * Only stores the value, with no redraw; it is read on the next onStickPos.
     */
    public void setBackRadius(int backRadius) {
        this.backRadius = backRadius;
    }

    public void setElementBackground(Drawable background) {
        this.backgroundDrawable = background;
    }

    public void setElementStickBackground(Drawable stickBackground) {
        this.stickDrawable = stickBackground;
    }

    public void setStickRadius(int stickRadius) {
        this.stickRadius = stickRadius;
    }

    // Init the attributes from xml
    private void initAttributes(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
            attrs, R.styleable.DeprecatedStartJoystickElement, defStyle, 0);

        // getDimension returns pixels as a float, truncated here to int; when the attribute is
        // absent the dp-based default is kept.
        if (a.hasValue(R.styleable.DeprecatedStartJoystickElement_deprecatedElementRadius)) {
            backRadius = (int) a.getDimension(
                R.styleable.DeprecatedStartJoystickElement_deprecatedElementRadius,
                backRadius);
        }

        // 摇杆死区半径
        if (a.hasValue(R.styleable.DeprecatedStartJoystickElement_deprecatedElementDeadRadius)) {
            deadRadius = (int) a.getDimension(
                R.styleable.DeprecatedStartJoystickElement_deprecatedElementDeadRadius,
                deadRadius);
        }

        if (a.hasValue(R.styleable.DeprecatedStartJoystickElement_deprecatedElementStickRadius)) {
            stickRadius = (int) a.getDimension(
                R.styleable.DeprecatedStartJoystickElement_deprecatedElementStickRadius,
                stickRadius);
        }
        if (a.hasValue(R.styleable.DeprecatedStartJoystickElement_deprecatedElementBackground)) {
            backgroundDrawable = a
                .getDrawable(R.styleable.DeprecatedStartJoystickElement_deprecatedElementBackground);
            // Setting the callback lets the drawable ask this view to redraw itself when its state
            // changes.
            backgroundDrawable.setCallback(this);
        }
        if (a.hasValue(
            R.styleable.DeprecatedStartJoystickElement_deprecatedElementStickBackground)) {
            stickDrawable = a.getDrawable(
                R.styleable.DeprecatedStartJoystickElement_deprecatedElementStickBackground);
            stickDrawable.setCallback(this);
        }
        // The TypedArray is released once every value has been read; the detector created next
        // gets this view as stick listener and no touch listener.
        a.recycle();

        // 初始化手势处理
        touchHandler = new StickGestureDetector(getContext(), this, null);
    }

    /**
     * Deprecated version of the joystick event listener interface.
     */
    public interface DeprecatedStartJoystickEventListener {

        /**
         * Listen for new joystick event.
         *
         * @param element element
         * @param xAxis x axis
         * @param yAxis y axis
         */
        void onDeprecatedJoystickMove(DeprecatedStartJoystickElement element, float xAxis, float yAxis);
    }
}
