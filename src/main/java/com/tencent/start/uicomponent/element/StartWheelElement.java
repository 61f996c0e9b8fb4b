/*
 * View that reports vertical swipes to a listener as wheel steps of +1 or -1, and draws only its
 * background drawable inside the padded area. The first draw fixes the bounds and centres lastY.
 * Touch down then sets lastY to the finger. Each move that ends more than 10 pixels from lastY
 * sends one step and moves lastY to the finger.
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
import com.tencent.start.uicomponent.util.LogUtil;

/**
 * <pre>
 * 显示搓轮, 滑动时回调滚动方向
 *    <declare-styleable name="StartWheelElement" />
 * </pre>
 */
public class StartWheelElement extends View {

    public interface StartWheelEventListener {

        void onWheel(StartWheelElement view, float wheelOffset);
    }

    public int pointerId = 0;
    public Drawable foregroundDrawable;
    public Drawable backgroundDrawable;
    public float lastY = 0.0f;
    public Rect bounds;
    public Rect unusedBounds;
    public StartWheelEventListener eventListener = null;

    public StartWheelElement(Context context) {
        super(context);
        initAttrs(null, 0);
    }

    public StartWheelElement(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs, 0);
    }

    public StartWheelElement(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs, defStyleAttr);
    }

    /**
     * Each drawable is set only when its attribute is present. It gets this view as its callback,
     * so its invalidations redraw this view.
     */
    private void initAttrs(AttributeSet attrs, int defStyleAttr) {

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StartWheelElement, defStyleAttr, 0);

        if (ta.hasValue(R.styleable.StartWheelElement_wheelForeground)) {

            foregroundDrawable = ta.getDrawable(R.styleable.StartWheelElement_wheelForeground);
            foregroundDrawable.setCallback(this);
        }

        if (ta.hasValue(R.styleable.StartWheelElement_wheelBackground)) {

            backgroundDrawable = ta.getDrawable(R.styleable.StartWheelElement_wheelBackground);
            backgroundDrawable.setCallback(this);
        }

        ta.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bounds are computed once, at the first draw, from the size and padding at that moment,
        // and kept afterwards. For example, a 100 by 200 view with padding 10 gives a rect from
        // (10, 10) to (90, 190) and lastY 100.
        if (null == bounds) {

            int paddingTop = getPaddingTop();
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingBottom = getPaddingBottom();

            int contentWidth = getWidth() - paddingLeft - paddingRight;
            int contentHeight = getHeight() - paddingTop - paddingBottom;

            bounds = new Rect(paddingLeft, paddingTop, contentWidth + paddingLeft, contentHeight + paddingTop);
            lastY = bounds.centerY();
        }

        if (null != backgroundDrawable) {

            backgroundDrawable.setBounds(bounds);
            backgroundDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                lastY = event.getY();
                pointerId = event.getPointerId(0);

                break;

            case MotionEvent.ACTION_MOVE:

                final int i = event.findPointerIndex(pointerId);

                if (i != -1) {

                    float curY = event.getY();
                    float dy = lastY - curY;

                    // A step needs more than 10 pixels, and smaller moves leave lastY unchanged,
                    // so they add up over several events. One event sends at most one step,
                    // however far the finger went. For example, with lastY 100, y 95 does nothing,
                    // while y 88 gives dy 12, a +1 step for moving up, and lastY becomes 88.
                    if (Math.abs(dy) > 10) {

                        if (null != eventListener) {

                            float dir = dy > 0 ? 1.0f : -1.0f;
                            eventListener.onWheel(this, dir);
                        }

                        lastY = curY;

                        LogUtil.info("StartWheelElement", "dy: " + dy);
                    }
                }

                // Requests a redraw after every move, whether or not a step was sent.
                invalidate();

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                invalidate();

                break;

            default:
                break;
        }

        return true;
    }

    public void setEventListener(StartWheelEventListener listener) {
        this.eventListener = listener;
    }
}
