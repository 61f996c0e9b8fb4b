/*
 * An eight-direction pad that turns a drag away from its centre into press and release events for
 * four keys: right, down, left and up. onMeasure derives the dead-zone and stick radii from the
 * measured height. onDraw sets the bounds lazily and draws the background plus a stick head at the
 * current finger position, using the pressed drawable while touched. onTouchEvent follows the
 * first pointer, maps its angle to one of eight 45° sectors and compares that sector's row in
 * directionTable with the previous sector's row, so only keys whose state changes are reported.
 * Lifting or cancelling releases every key held by the current sector.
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
 * Start arrow 8 element.
 */
public class StartArrow8Element extends View {

    /**
     * Receives the simulated key events; when null the touch still moves the stick, but no sector
     * is tracked.
     */
    public StartArrow8EventListener eventListener;

    public Drawable backgroundDrawable;
    public Drawable stickDrawable;
    public Drawable stickPressedDrawable;

    public Rect bounds;
    public Rect stickBounds;

    /**
     * Fraction of halfSize used as the dead-zone radius; read from XML, 0.1 by default.
     */
    public float deadRadiusPercent;
    /**
     * Half of the size that resolveMeasuredSize derives from the height spec; the dead-zone
     * radius, the stick radius and the stick travel all derive from it.
     */
    public int halfSize;
    public int deadRadius;

    /**
     * Fraction of halfSize used as the stick head radius; read from XML, 0.8 by default.
     */
    public float stickRadiusPercent;
    public int stickRadius;

    /**
     * Current centre of the stick head; touch handling moves it, and it returns to the bounds
     * centre on release.
     */
    public int centerX;
    public int centerY;

    /**
     * Id of the pointer that began the gesture; later moves track only this pointer, even if other
     * fingers touch.
     */
    public int pointerId = 0;

    /**
     * Defaults that XML attributes can override in initAttributes.
     */
    public int leftKeyCode = 21;
    public int rightKeyCode = 22;
    public int upKeyCode = 19;
    public int downKeyCode = 20;

    /**
     * True between down and up or cancel; onDraw uses it to pick the pressed stick drawable.
     */
    public boolean pressed = false;
    /**
     * Index of the sector whose keys are currently held, or -1 when no key is held.
     */
    public int activeQuadrant = -1;

    /*
     * Controlling sequence is clockwise right, down, left and up
     * 0x01: the key is held in that sector
     */
    public final byte[][] directionTable = {
        {0x01, 0x00, 0x00, 0x00},
        {0x01, 0x01, 0x00, 0x00},
        {0x00, 0x01, 0x00, 0x00},
        {0x00, 0x01, 0x01, 0x00},
        {0x00, 0x00, 0x01, 0x00},
        {0x00, 0x00, 0x01, 0x01},
        {0x00, 0x00, 0x00, 0x01},
        {0x01, 0x00, 0x00, 0x01}
    };

    // 按右、下、左、上顺序排列的键码
    public int[] keyCodes = {rightKeyCode, downKeyCode, leftKeyCode, upKeyCode};

    /**
     * Each constructor ends in initAttributes, which also rebuilds keyCodes from the configured
     * codes.
     */
    public StartArrow8Element(Context context) {
        super(context);

        eventListener = null;
        initAttributes(null, 0);
    }

    public StartArrow8Element(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        eventListener = null;
        initAttributes(attrs, 0);
    }

    public StartArrow8Element(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        eventListener = null;
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
            attrs, R.styleable.StartArrow8Element, defStyle, 0);

        if (a.hasValue(R.styleable.StartArrow8Element_arrow8Background)) {
            backgroundDrawable = a.getDrawable(R.styleable.StartArrow8Element_arrow8Background);
            backgroundDrawable.setCallback(this);
        }
        if (a.hasValue(R.styleable.StartArrow8Element_arrow8StickBackground)) {
            stickDrawable = a.getDrawable(R.styleable.StartArrow8Element_arrow8StickBackground);
            stickDrawable.setCallback(this);
        }
        if (a.hasValue(R.styleable.StartArrow8Element_arrow8StickPressedBackground)) {
            stickPressedDrawable = a.getDrawable(
                R.styleable.StartArrow8Element_arrow8StickPressedBackground);
            stickPressedDrawable.setCallback(this);
        }

        // Both percentages become pixel radii only in onMeasure, once halfSize is known.
        this.deadRadiusPercent =
            a.getFloat(R.styleable.StartArrow8Element_arrow8DeadRadiusPercent, 0.1f);
        this.stickRadiusPercent =
            a.getFloat(R.styleable.StartArrow8Element_arrow8StickRadiusPercent, 0.8f);
        this.leftKeyCode =
            a.getInt(R.styleable.StartArrow8Element_arrow8KeyCodeLeft, leftKeyCode);
        this.rightKeyCode =
            a.getInt(R.styleable.StartArrow8Element_arrow8KeyCodeRight, rightKeyCode);
        this.upKeyCode =
            a.getInt(R.styleable.StartArrow8Element_arrow8KeyCodeUp, upKeyCode);
        // keyCodes must be rebuilt after these reads, because its field initializer captured the
        // default codes before any XML override existed.
        this.downKeyCode =
            a.getInt(R.styleable.StartArrow8Element_arrow8KeyCodeDown, downKeyCode);

        // 按右、下、左、上顺序排列的键码
        this.keyCodes = new int[]{rightKeyCode, downKeyCode, leftKeyCode, upKeyCode};

        // The TypedArray is released after every attribute has been copied into fields.
        a.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bounds and the initial stick rectangle are built once, on the first draw, from
        // padding and the current size; stickRadius was already set by onMeasure.
        if (bounds == null) {
            int l = getPaddingLeft();
            int t = getPaddingTop();
            int r = l + (getWidth() - l - getPaddingRight());
            int b = t + (getHeight() - t - getPaddingBottom());
            bounds = new Rect(l, t, r, b);
            centerX = bounds.centerX();
            centerY = bounds.centerY();
            stickBounds =
                new Rect(centerX - stickRadius, centerY - stickRadius, centerX + stickRadius,
                    centerY + stickRadius);
        }

        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(bounds);
            backgroundDrawable.draw(canvas);
        }

        // While pressed, the pressed drawable is used if there is one; otherwise the normal stick
        // drawable is used in both states.
        if (pressed && stickPressedDrawable != null) {
            stickBounds.set(centerX - stickRadius, centerY - stickRadius, centerX + stickRadius,
                centerY + stickRadius);
            stickPressedDrawable.setBounds(stickBounds);
            stickPressedDrawable.draw(canvas);
        } else if (stickDrawable != null) {
            stickBounds.set(centerX - stickRadius, centerY - stickRadius, centerX + stickRadius,
                centerY + stickRadius);
            stickDrawable.setBounds(stickBounds);
            stickDrawable.draw(canvas);
        }
    }

    /**
     * super.onMeasure still sets the view's own size; the height spec here only sizes the internal
     * radii. For example, an unspecified height gives 350, so halfSize is 175, deadRadius is (int)
     * 17.5 = 17 and stickRadius is 140.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int panelHeight = resolveMeasuredSize(heightMeasureSpec, 350);
        halfSize = panelHeight / 2;
        deadRadius = (int) (halfSize * deadRadiusPercent);
        stickRadius = (int) (halfSize * stickRadiusPercent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // getAction() is not masked, so secondary-pointer down and up actions, which carry pointer
        // index bits, match no case and fall to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                // Falls through so the down position is handled exactly like a move.
                pointerId = event.getPointerId(0);
                // fall through
            case MotionEvent.ACTION_MOVE:
                int pointerIndex = event.findPointerIndex(pointerId);
                // findPointerIndex returns -1 when the tracked pointer is absent from this event;
                // the event is then ignored.
                if (pointerIndex != -1) {
                    float touchX = event.getX(pointerIndex);
                    float touchY = event.getY(pointerIndex);
                    // 触摸点相对布局中心点的偏移
                    float deltaX = touchX - bounds.centerX();
                    float deltaY = touchY - bounds.centerY();
                    // distance: [0, +∞)
                    float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    // 两者和水平线的夹角
                    double radius = Math.acos(deltaX / distance);
                    // 触摸点在中心上方时角度取负
                    radius *= (touchY < bounds.centerY()) ? -1 : 1;
                    // 可移动距离，摇杆超出此处后不再移动
                    float maxDistance = halfSize - stickRadius;
                    // 触摸点超出可移动范围
                    if (distance > maxDistance) {
                        // 正余弦取值范围都是 [-1.0, 1.0]，所以只需要乘以距离就是新的触摸点位置
                        // 再加上布局中心点的位置
                        touchX = (float) (bounds.centerX() + maxDistance * Math.cos(radius));
                        // Projects an out-of-range touch onto the circle of radius maxDistance
                        // along the same angle. With halfSize 175 and stickRadius 140, the head
                        // moves at most 35px from the centre.
                        touchY = (float) (bounds.centerY() + maxDistance * Math.sin(radius));
                    }
                    // 重置虚拟摇杆的位置
                    centerX = (int) touchX;
                    centerY = (int) touchY;
                    // 非死区散发事件
                    if (distance >= deadRadius) {
                        float degree = (float) Math.toDegrees(radius);
                        // Maps (-180°, 180°] to [0°, 360°).
                        if (degree < 0) {
                            degree += 360f;
                        }
                        // 把角度重新平移 22.5 度，把区间归一化到 45 度的正整数倍，简化象限判断逻辑
                        degree += 22.5f;
                        // The shift by 22.5° centres each 45° sector on a direction, so sector 0
                        // covers [-22.5°, 22.5°). 350° becomes 372.5°, which wraps to 12.5° and
                        // lands in sector 0.
                        if (degree >= 360) {
                            degree -= 360;
                        }
                        // The cast binds before the division, giving a sector from 0 to 7. The
                        // earlier 45° example becomes 67.5°, sector 1, whose row holds right and
                        // down.
                        int quadrant = (int) degree / 45;
                        LogUtil.info("StartArrow8Element", "angle: " + Math.toDegrees(radius) + " degree: " + degree + " quadrant: " + quadrant);
                        if (eventListener != null) {
                            // 把触发事件扔给外界
                            if (activeQuadrant == -1) {
                                for (int i = 0; i < 4; i++) {
                                    if (directionTable[quadrant][i] == 0x01) {
                                        eventListener.onArrow8Key(this, keyCodes[i], true);
                                    }
                                }
                                activeQuadrant = quadrant;
                            } else if (quadrant != activeQuadrant) {
                                // Only columns that differ between the old and new rows send
                                // events. For example, going from sector 0 to sector 1 presses
                                // only down, and going from 1 to 2 releases only right.
                                byte[] oldDirection = directionTable[activeQuadrant];
                                byte[] newDirection = directionTable[quadrant];
                                for (int i = 0; i < 4; i++) {
                                    if (oldDirection[i] != newDirection[i]) {
                                        eventListener.onArrow8Key(this, keyCodes[i], newDirection[i] == 0x01);
                                    }
                                }
                                activeQuadrant = quadrant;
                            }
                        }
                    }
                    // Redraws so the stick head follows the finger.
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 归位
                centerX = bounds.centerX();
                centerY = bounds.centerY();
                if (eventListener != null && activeQuadrant != -1) {
                    byte[] direction = directionTable[activeQuadrant];
                    for (int i = 0; i < 4; i++) {
                        if (direction[i] == 0x01) {
                            eventListener.onArrow8Key(this, keyCodes[i], false);
                        }
                    }
                    activeQuadrant = -1;
                }
                pressed = false;

                invalidate();
                break;
            default:
                break;
        }

        // Returning true for every action keeps this view receiving the whole gesture.
        return true;
    }

    /**
     * EXACTLY and AT_MOST both take the spec's size; only UNSPECIFIED falls back to desiredSize.
     */
    private int resolveMeasuredSize(int measureSpec, int desiredSize) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                return size;
            case MeasureSpec.UNSPECIFIED:
            default:
                return desiredSize;
        }
    }

    public void setEventListener(StartArrow8EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * StartArrow8Element 事件监听接口.
     */
    public interface StartArrow8EventListener {

        /**
         * 模拟键盘事件回调函数.
         *
         * @param element   element
         * @param keyCode   keycode
         * @param isPressed true 表示按下，false 表示抬起
         */
        void onArrow8Key(StartArrow8Element element, int keyCode, boolean isPressed);
    }
}
