/*
 * Turns Android touch events into joystick reports or plain touch callbacks, depending on which
 * listeners were supplied. handleTouchEvent dispatches on mode. Stick-only reports the tracked
 * pointer's distance and angle from the origin, and touch-only forwards events unchanged. The
 * combined mode decides per gesture: a touch becomes a stick once it passes 30 dp from the origin
 * or is held 400 ms, and otherwise it is replayed as a tap. Pointer id, stickActive and pending
 * delayed runnables persist across calls, so events must arrive in order on one thread. Until
 * setOrigin is called, distances are measured from (0, 0).
 */
package com.tencent.start.uicomponent.event;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.start.uicomponent.util.LogUtil;
import com.tencent.start.uicomponent.util.TouchUtils;

public class StickGestureDetector {

    public static final int MODE_STICK = 1;
    public static final int MODE_TOUCH = 2;
    public Context context;
    /**
     * Bit set of MODE_STICK and MODE_TOUCH; it is 0 when neither listener was given, which makes
     * handleTouchEvent consume every event without any callback.
     */
    public int mode = 0;
    public StickListener stickListener; // callback for stick gesture
    public TouchListener touchListener; // callback for touch gesture
    public GestureHandler handler;

    // for stick
    public int activePointerId = 0; // the pointerId of stick event
    /**
     * Centre the stick is measured from, in the same coordinates as event.getX/getY.
     */
    public int originX;
    public int originY;
    /**
     * Set in combined mode once a gesture becomes a stick, by moving far enough or by the 400 ms
     * timer; it decides whether a release reports a stick release or a tap.
     */
    public boolean stickActive = false; // whether stick gesture started

    // for touch
    public MotionEvent downEvent; // the down event is recorded for click event
    /**
     * Both events are copies made with MotionEvent.obtain, so they stay usable after the framework
     * reuses the originals delivered to handleTouchEvent.
     */
    public MotionEvent clickEvent; // for fire click event

    /**
     * Passes no handler, so delayed work goes through a GestureHandler on the calling thread's
     * Looper.
     */
    public StickGestureDetector(@NonNull Context context,
                                @Nullable StickListener stickListener,
                                @Nullable TouchListener touchListener) {
        this(context, stickListener, touchListener, null);
    }

    public StickGestureDetector(@NonNull Context context,
                                @Nullable StickListener stickListener,
                                @Nullable TouchListener touchListener,
                                @Nullable Handler handler) {
        this.context = context;
        // Mode comes from which listeners are non-null: stick only gives 1, touch only gives 2,
        // both give 3 through the OR, and neither gives 0.
        if (stickListener != null) {
            mode = MODE_STICK;
        }
        this.stickListener = stickListener;
        if (touchListener != null) {
            mode |= MODE_TOUCH;
        }
        this.touchListener = touchListener;
        // Wraps the given handler's Looper in a new GestureHandler rather than using that handler
        // itself, so removeCallbacksAndMessages(null) later clears only this detector's own posts.
        if (handler != null) {
            this.handler = new GestureHandler(handler);
        } else {
            this.handler = new GestureHandler();
        }
    }

    public void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Any value other than 1, 2 or 3 lands in the default branch of handleTouchEvent, which
     * consumes events silently.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns the listener's result whenever a listener is called, and true otherwise.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        switch (mode) {
            case MODE_STICK: {
                LogUtil.info("StickGestureDetector", "handleStickGesture " + event);
                return handleStickEvent(event);
            }
            case MODE_STICK | MODE_TOUCH: {
                LogUtil.info("StickGestureDetector", "handleStickTouchGesture " + event);
                return handleStickTouch(event);
            }
            case MODE_TOUCH: {
                LogUtil.info("StickGestureDetector", "handleTouchGesture " + event);
                return handleTouch(event);
            }
            default: {
                return true;
            }
        }
    }

    // handle stick event, only focus on the move/release for stick's pointer id
    private boolean handleStickEvent(MotionEvent event) {
        int pointerIndex;
        switch (event.getActionMasked()) {
            // No break here: the down position falls through to ACTION_MOVE, so the stick reports
            // at once before any movement.
            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(0);
            }
            case MotionEvent.ACTION_MOVE: {
                // findPointerIndex gives -1 when the tracked finger is not in this event, and then
                // nothing is reported.
                int index = event.findPointerIndex(activePointerId);
                if (index != -1) {
                    float x = event.getX(index);
                    float y = event.getY(index);
                    float offsetX = x - originX;
                    float offsetY = y - originY;
                    float dist = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                    // The angle is acos of the x component, negated when the touch is above the
                    // origin, giving a range of -π to π. Example: origin (100,100) and touch
                    // (100,50) give offset (0,-50), dist 50 and acos(0)=π/2, negated to -π/2. A
                    // touch exactly on the origin gives dist 0 and a 0/0 division, so radian is
                    // NaN.
                    double radian = Math.acos(offsetX / dist) * (y < originY ? -1 : 1);
                    if (stickListener != null) {
                        // dist is truncated to a whole pixel count before the callback.
                        return stickListener.onStickPos((int) dist, radian);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // ignore
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                // For ACTION_UP and ACTION_CANCEL the index bits are zero, so a release counts
                // only when the stick's pointer sits at index 0; for ACTION_POINTER_UP they give
                // the lifted finger's index.
                pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int activePointerIndex = event.findPointerIndex(activePointerId);
                // release happens for stick's pointer id
                if (activePointerIndex != -1 && activePointerIndex == pointerIndex) {
                    float x = event.getX(activePointerIndex);
                    float y = event.getY(activePointerIndex);
                    float offsetX = x - originX;
                    float offsetY = y - originY;
                    float dist = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                    double radian = Math.acos(offsetX / dist) * (y < originY ? -1 : 1);
                    if (stickListener != null) {
                        return stickListener.onStickRelease((int) dist, radian);
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Each gesture starts undecided and ends as either a stick or a tap; stick reports use the
     * same distance and angle math as handleStickEvent.
     */
    private boolean handleStickTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Copied so it can be replayed to the touch listener at release if the gesture
                // ends as a tap.
                downEvent = MotionEvent.obtain(event);
                activePointerId = event.getPointerId(0);
                stickActive = false;
                final float downX = event.getX();
                final float downY = event.getY();
                // Long-press timer: if no movement has made the gesture a stick within 400 ms, it
                // becomes one and reports the down position; a stick move or a matching release
                // cancels it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!stickActive) {
                            stickActive = true;
                            // downX/downY are fixed at the down event, but originX/originY are
                            // read when the timer runs, so a setOrigin call in between changes the
                            // reported result.
                            float offsetX = downX - originX;
                            float offsetY = downY - originY;
                            float dist = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                            double radian = Math.acos(offsetX / dist) * (downY < originY ? -1 : 1);
                            if (stickListener != null) {
                                stickListener.onStickPos((int) dist, radian);
                            }
                        }
                    }
                }, 200 + 200);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                if (index != -1) {
                    float x = event.getX(index);
                    float y = event.getY(index);
                    float offsetX = x - originX;
                    float offsetY = y - originY;
                    float dist = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                    // The 30 dp threshold is measured from the stick origin, not from the down
                    // point, so a finger that lands more than 30 dp from the origin becomes a
                    // stick on its first move.
                    if (stickActive || dist > TouchUtils.dpToPx(context, 30)) {
                        // Cancels the long-press timer; with a null token this removes every
                        // pending runnable on this handler, including a tap replay still waiting.
                        handler.removeCallbacksAndMessages(null);
                        stickActive = true;
                        double radian = Math.acos(offsetX / dist) * (y < originY ? -1 : 1);
                        if (stickListener != null) {
                            return stickListener.onStickPos((int) dist, radian);
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // ignore
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int activePointerIndex = event.findPointerIndex(activePointerId);
                // release happens for stick's pointer id
                if (activePointerIndex != -1 && activePointerIndex == pointerIndex) {
                    // The timer is cancelled first so it cannot set stickActive after the gesture
                    // has ended.
                    handler.removeCallbacksAndMessages(null);
                    if (stickActive) {
                        float x = event.getX(activePointerIndex);
                        float y = event.getY(activePointerIndex);
                        float offsetX = x - originX;
                        float offsetY = y - originY;
                        float dist = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                        double radian = Math.acos(offsetX / dist) * (y < originY ? -1 : 1);
                        if (stickListener != null) {
                            return stickListener.onStickRelease((int) dist, radian);
                        }
                    } else if (touchListener != null) {
                        touchListener.onTouch(downEvent);
                        // Stored in a field so the delayed runnable can read it; a later release
                        // clears any replay still pending before it posts its own.
                        clickEvent = MotionEvent.obtain(event);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                touchListener.onTouch(clickEvent);
                            }
                        }, 32);
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Touch-only mode forwards every event unchanged.
     */
    private boolean handleTouch(MotionEvent event) {
        if (touchListener != null) {
            return touchListener.onTouch(event);
        }
        return true;
    }

    /**
     * dist is the truncated pixel distance from the origin, and radian is the signed angle from -π
     * to π, positive at or below the origin.
     */
    public static interface StickListener {
        boolean onStickPos(int dist, double radian);

        boolean onStickRelease(int dist, double radian);
    }

    public static interface TouchListener {
        boolean onTouch(MotionEvent event);
    }

    /**
     * Handler subclass used for all delayed work; the no-argument constructor binds to the current
     * thread's Looper and the other binds to the given handler's Looper.
     */
    public static class GestureHandler extends Handler {

        public GestureHandler() {
            super();
        }

        public GestureHandler(Handler original) {
            super(original.getLooper());
        }
    }
}
