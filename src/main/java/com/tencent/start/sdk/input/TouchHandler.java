/*
 * Turns touches on the game view into mouse input for the game. dispatchEvent picks a path on
 * every event from the view's flags. handleZoom scales and pans the render view (zoom type 2), and
 * handleSingleTouch clicks with one finger and pans with two (zoom type 1). handleTouchpad sends
 * relative cursor deltas, and handleCursor sends absolute clicks and moves. The paths share
 * pointerId, the tracked finger, convert points to render-local coordinates before sending, and
 * send presses and releases through sendClick.
 */
package com.tencent.start.sdk.input;

import android.view.InputEvent;
import android.view.MotionEvent;

import com.tencent.start.sdk.StartEventLooper;
import com.tencent.start.sdk.StartGameView;
import com.tencent.start.sdk.util.ViewCoordinates;

public class TouchHandler extends InputHandler {
    /**
     * Set on each ACTION_DOWN; moves are read from this finger by looking up its index, and other
     * fingers are ignored.
     */
    public int pointerId = 0;
    public double pinchBaseDistance;
    /**
     * Finger count in the current handleZoom gesture: 1 pans, 2 pinches, and any other value makes
     * moves do nothing.
     */
    public int zoomState = 0;
    /**
     * Compared with the second finger's arrival to tell a two-finger pan (within 80 ms) from a
     * held press.
     */
    public long lastTapTime = 0;
    /**
     * dragging means the press for this touch has been sent, which keeps it to one press per
     * touch.
     */
    public boolean zooming = false;
    public boolean dragging = false;

    /**
     * Reset on each touchpad ACTION_DOWN, so the first move is measured from where the finger
     * landed.
     */
    public float lastX = -1;
    public float lastY = -1;
    public float sensitivity = 2.0f;
    public TouchHandler(StartGameView gameView) {
        super(gameView);
    }

    private void handleZoom(MotionEvent e) {
        int action = e.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                zoomState = 1;
                gameView.zoomMoveBegin(Math.round(e.getX()), Math.round(e.getY()));
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                zoomState++;
                // Pivot and base distance are set only when the second finger lands; a third
                // finger pushes the count past 2 and freezes the gesture.
                if (zoomState == 2) {
                    int centerX = (int)((e.getX(0) + e.getX(1)) / 2);
                    int centerY = (int)((e.getY(0) + e.getY(1)) / 2);
                    int point[] = {centerX, centerY};
                    ViewCoordinates.convertPointToLocal(gameView.getRender(), point);
                    // The pinch midpoint, converted to render-local coordinates and clamped inside
                    // the render bounds, becomes the pivot, so scaling grows around the fingers.
                    gameView.getRender().setPivotX(clamp(point[0], 0, (int) gameView.getRender().getWidth()));
                    gameView.getRender().setPivotY(clamp(point[1], 0, (int) gameView.getRender().getHeight()));
                    float x = e.getX(0) - e.getX(1);
                    float y = e.getY(0) - e.getY(1);
                    // Dividing by the current scale makes a new pinch continue from it: at scale 2
                    // with fingers 200 px apart the base is 100, and spreading them to 300 px
                    // gives scale 3.
                    pinchBaseDistance = Math.sqrt(x * x + y * y) / gameView.getRender().getScaleX();
                }
                break;
            case MotionEvent.ACTION_UP:
                zoomState = 0;
                gameView.zoomMoveEnd();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either pinch finger resets the count to 0, so the remaining finger
                // neither pans nor scales until a new touch.
                zoomState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (zoomState == 1) {
                    gameView.zoomMoveView((int)e.getX(), (int)e.getY());
                } else if (zoomState == 2) {
                    float x = e.getX(0) - e.getX(1);
                    float y = e.getY(0) - e.getY(1);
                    float dist = (float)(Math.sqrt(x * x + y * y) / (double) pinchBaseDistance);
                    // Keeps the view between its normal size and eight times that.
                    dist = clamp(dist, 1.0f, 8.0f);
                    gameView.getRender().setScaleX(dist);
                    gameView.getRender().setScaleY(dist);
                }
                break;
        }
    }

    private void handleCursor(MotionEvent e) {
        int action = e.getActionMasked();
        int point[];
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The on-screen cursor moves in view coordinates, while the game receives
                // render-local ones.
                pointerId = e.getPointerId(0);
                int dx = Math.round(e.getX());
                int dy = Math.round(e.getY());
                gameView.moveCursorTo(dx, dy);
                point = new int[] {dx, dy};
                ViewCoordinates.convertPointToLocal(gameView.getRender(), point);
                sendClick(point[0], point[1], true);
                break;
            case MotionEvent.ACTION_UP:
                dx = Math.round(e.getX());
                dy = Math.round(e.getY());
                gameView.moveCursorTo(dx, dy);
                point = new int[] {dx, dy};
                ViewCoordinates.convertPointToLocal(gameView.getRender(), point);
                sendClick(point[0], point[1], false);
                break;
            case MotionEvent.ACTION_MOVE:
                int pi = e.findPointerIndex(pointerId);
                if (pi != -1) {
                    dx = Math.round(e.getX());
                    dy = Math.round(e.getY());
                    gameView.moveCursorTo(dx, dy);
                    point = new int[] {dx, dy};
                    ViewCoordinates.convertPointToLocal(gameView.getRender(), point);
                    StartEventLooper.sendStartMouseMove(point[0], point[1]);
                }
                break;
        }

    }

    private void handleTouchpad(MotionEvent e) {
        float x, y;
        int deltaX, deltaY;
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // Offset since the last event times sensitivity: 3.6 px at sensitivity 2 gives
                // 7.2, truncated to a delta of 7.
                int pid = e.findPointerIndex(pointerId);
                if(pid == -1) break;
                x = e.getX(pid);
                y = e.getY(pid);
                deltaX = (int)((x - lastX) * sensitivity);
                deltaY = (int)((y - lastY) * sensitivity);
                gameView.moveCursorDelta(deltaX,deltaY);
                StartEventLooper.sendStartMouseMoveDelta(deltaX, deltaY);
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                pointerId = e.getPointerId(0);
                lastX = e.getX();
                lastY = e.getY();
                break;
            }
        }
    }

    @Override
    public boolean dispatchEvent(InputEvent event) {
        MotionEvent motionEvent = (MotionEvent)event;

        // The touch that hides the keyboard is still processed below.
        if (gameView.isKeyboardShowing() && motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            gameView.hideKeyboard();
        }

        // The mode is chosen per event, so changing a flag mid-gesture hands later events to a
        // path that never saw the gesture's ACTION_DOWN.
        if (gameView.isZoomEnabled()) {
            // zoom type 2: pinch zoom, zoom type 1: single touch with two-finger pan
            if (gameView.getZoomType() == 2) {
                handleZoom(motionEvent);
            } else if (gameView.getZoomType() == 1) {
                handleSingleTouch(motionEvent);
            }
        } else if (gameView.isTouchPadModeEnabled()) {
            handleTouchpad(motionEvent);
        } else {
            handleCursor(motionEvent);
        }

        return true;
    }

    private void handleSingleTouch(MotionEvent e) {
        int action = e.getActionMasked();
        int pi;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                pointerId = e.getPointerId(0);
                int x1 = (int) e.getX();
                int y1 = (int) e.getY();
                lastTapTime = System.currentTimeMillis();
                zooming = false;
                dragging = false;
                // After 80 ms the runnable presses at the captured point, but only if neither a
                // pan nor an earlier press happened in the meantime.
                gameView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!zooming && !dragging) {
                            gameView.moveCursorTo(x1, y1);
                            int point[] = { x1, y1 };
                            ViewCoordinates.convertPointToLocal(gameView.getRender(), point);
                            sendClick(point[0], point[1], true);
                            dragging = true;
                        }
                    }
                }, 80);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                long now = System.currentTimeMillis();
                // Only a second finger arriving within 80 ms of the first starts a pan, centred on
                // the midpoint of the two fingers.
                if (e.getPointerCount() == 2 && now - lastTapTime <= 80) {
                    zooming = true;
                    int x1 = (int) ((e.getX(0) + e.getX(1)) / 2);
                    int y1 = (int) ((e.getY(0) + e.getY(1)) / 2);
                    gameView.zoomMoveBegin(x1, y1);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            // A tap that lifts before the delayed press fires sends both press and release here;
            // the delayed runnable then skips its press, since dragging is already set.
            case MotionEvent.ACTION_POINTER_UP: {
                if (zooming) {
                    gameView.zoomMoveEnd();
                } else {
                    // Lifting a finger other than the tracked one sends no release.
                    if (action == MotionEvent.ACTION_POINTER_UP
                            && e.getPointerId(e.getActionIndex()) != pointerId) break;
                    pi = e.findPointerIndex(pointerId);
                    if(pi == -1) break;
                    int xE = (int)e.getX(pi);
                    int yE = (int)e.getY(pi);
                    gameView.moveCursorTo(xE, yE);
                    int point[] = { xE, yE };
                    ViewCoordinates.convertPointToLocal(gameView.getRender(), point);
                    if (!dragging) {
                        sendClick(point[0], point[1], true);
                        dragging = true;
                    }
                    sendClick(point[0], point[1], false);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // zooming stays true until the next ACTION_DOWN, so once a pan finger lifts, the
                // other finger's moves do nothing.
                if (zooming) {
                    if (e.getPointerCount() == 2) {
                        int x = (int) ((e.getX(0) + e.getX(1)) / 2);
                        int y = (int) ((e.getY(0) + e.getY(1)) / 2);
                        gameView.zoomMoveView(x, y);
                    }
                    break;
                }
                pi = e.findPointerIndex(pointerId);
                if (pi == -1) break;
                int xM = (int) e.getX(pi);
                int yM = (int) e.getY(pi);
                gameView.moveCursorTo(xM, yM);
                int point[] = { xM, yM };
                ViewCoordinates.convertPointToLocal(gameView.getRender(), point);
                // Moving before the timer fires sends the press at once at the current point,
                // starting a drag; the timer then skips its own press.
                if (!dragging) {
                    sendClick(point[0], point[1], true);
                    dragging = true;
                }
                StartEventLooper.sendStartMouseMove(point[0], point[1]);
                break;
            }
        }
    }

    /**
     * With click-move on, a press is preceded by moves to (x-1, y-1) and then (x, y), each
     * followed by a 16 ms sleep on the calling thread. A press at (100, 50) sends (99, 49), (100,
     * 50), then the button; releases skip these moves.
     */
    private void sendClick(int x, int y, boolean down) {
        int mkc = gameView.getTouchClickMouseKeyCode();
        if (gameView.isClickMoveEnabled() && down) {
            StartEventLooper.sendStartMouseMove(x - 1, y - 1);
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            StartEventLooper.sendStartMouseMove(x, y);
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A key code of 0 sends no button event, but the moves above still run.
        if (mkc != 0) {
            StartEventLooper.sendMouseKey(mkc, x, y, down);
        }
    }

    private float clamp(float value, float min, float max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    private int clamp(int value, int min, int max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }
}
