/*
 * Base layer of on-screen controls for a streamed game. loadScene inflates the layout that the
 * subclass maps to a scene, finds the game view in the activity window and registers this object
 * as the listener of every control element inside that layout. Element callbacks become keyboard,
 * mouse and virtual gamepad events, sent through StartEventLooper or the game view.
 * onInterceptTouchEvent watches a second finger and, depending on directTouchMode and cursorLocked
 * (both set through setMode), emulates mouse button 2 or 1 or sends wheel steps. Subclasses supply
 * the scene-to-layout map and react to scene, layout and extra changes.
 */
package com.tencent.start.uicomponent;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.start.sdk.StartEventLooper;
import com.tencent.start.sdk.StartGameView;
import com.tencent.start.uicomponent.element.DeprecatedStartJoystickElement;
import com.tencent.start.uicomponent.element.StartArrow8Element;
import com.tencent.start.uicomponent.element.StartButtonElement;
import com.tencent.start.uicomponent.element.StartCustomKeyElement;
import com.tencent.start.uicomponent.element.StartJoystickElement;
import com.tencent.start.uicomponent.element.StartKeyboardKeyElement;
import com.tencent.start.uicomponent.element.StartMouseKeyElement;
import com.tencent.start.uicomponent.element.StartRouletteElement;
import com.tencent.start.uicomponent.element.StartTouchPadElement;
import com.tencent.start.uicomponent.event.LayoutVisibilityListener;
import com.tencent.start.uicomponent.util.LogUtil;
import com.tencent.start.uicomponent.util.NotchCompatUtil;
import com.tencent.start.uicomponent.util.TouchUtils;

public abstract class StartVirtualLayout extends RelativeLayout implements
        StartMouseKeyElement.StartMouseKeyEventListener,
        StartTouchPadElement.StartTouchPadListener,
        StartKeyboardKeyElement.StartKeyboardKeyEventListener,
        StartCustomKeyElement.StartCustomKeyEventListener,
        StartButtonElement.StartButtonEventListener,
        DeprecatedStartJoystickElement.DeprecatedStartJoystickEventListener,
        StartJoystickElement.StartJoystickEventListener,
        StartArrow8Element.StartArrow8EventListener,
        StartRouletteElement.StartRouletteKeyEventListener{
    public static final int DEFAULT_SCENE = 0;
    public static final int DEFAULT_LAYOUT = 0;
    /**
     * Milliseconds between the press and the release that sendKeyWithDelay sends.
     */
    public static final int KEY_INTERVAL = 32;

    public int sceneId = DEFAULT_SCENE;
    public int currentLayout = DEFAULT_LAYOUT;
    public String extra;

    /**
     * Set by loadScene only when the context is an Activity, and null otherwise; several senders
     * skip their game-view call when it is null.
     */
    public StartGameView gameView = null;
    public int layoutId = 0;
    /**
     * Set by loadScene; because inflate is given this view as root, the value is this layout
     * itself.
     */
    public View layoutView = null;
    /**
     * When false, moveCursorToPoint and moveCursorNormalized send nothing.
     */
    public boolean needMouseMove = true;

    /**
     * Set by setMode keys 0 and 3. Together they pick how onInterceptTouchEvent treats the second
     * finger, and cursorLocked also blocks the touch-pad callbacks.
     */
    public boolean directTouchMode = false;
    public boolean cursorLocked = false;

    public StartVirtualLayout(Context context) {
        super(context);
    }

    public StartVirtualLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StartVirtualLayout(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Walks the tree depth-first and registers this object with each known element type. The walk
     * descends only into ViewGroups that are not themselves elements, so an element nested inside
     * another element is not reached.
     */
    private void setupElementEventListener(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof StartButtonElement) {
                StartButtonElement buttonElement = (StartButtonElement) childView;
                buttonElement.setEventListener(this);
            } else if (childView instanceof DeprecatedStartJoystickElement) {
                DeprecatedStartJoystickElement joystickElement = (DeprecatedStartJoystickElement) childView;
                joystickElement.setEventListener(this);
            } else if (childView instanceof StartJoystickElement) {
                StartJoystickElement joystickElement = (StartJoystickElement) childView;
                joystickElement.setEventListener(this);
            } else if (childView instanceof StartMouseKeyElement) {
                StartMouseKeyElement mouseKeyElement = (StartMouseKeyElement) childView;
                mouseKeyElement.setEventListener(this);
            } else if (childView instanceof StartTouchPadElement) {
                StartTouchPadElement touchPadElement = (StartTouchPadElement) childView;
                touchPadElement.setEventListener(this);
            } else if (childView instanceof StartKeyboardKeyElement) {
                StartKeyboardKeyElement keyboardKeyElement = (StartKeyboardKeyElement) childView;
                keyboardKeyElement.setEventListener(this);
            } else if (childView instanceof StartCustomKeyElement) {
                StartCustomKeyElement customKeyElement = (StartCustomKeyElement) childView;
                customKeyElement.setEventListener(this);
            } else if (childView instanceof StartArrow8Element) {
                StartArrow8Element arrow8Element = (StartArrow8Element) childView;
                arrow8Element.setEventListener(this);
            } else if (childView instanceof StartRouletteElement) {
                StartRouletteElement rouletteElement = (StartRouletteElement) childView;
                rouletteElement.setEventListener(this);
            } else if (childView instanceof ViewGroup) {
                setupElementEventListener((ViewGroup) childView);
            }
        }
    }

    /**
     * Depth-first search in child order; returns the first StartGameView found, or null when the
     * tree holds none.
     */
    public StartGameView findGameView(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof StartGameView) {
                return (StartGameView) view;
            } else if (view instanceof ViewGroup) {
                StartGameView found = findGameView((ViewGroup) view);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 滚动滑轮
     */
    public void scrollWheel(float delta) {
        StartEventLooper.sendWheelEvent(delta);
    }

    /**
     * Y position of the second finger at the last wheel step; it is -1 until a pointer-down sets
     * it.
     */
    public int lastWheelY = -1;

    /**
     * Turns vertical second-finger drags into wheel steps. Whenever the finger is more than 10
     * pixels from the last step point, one step is sent (+1 when y grew, -1 when it shrank) and
     * the reference point moves to the finger. Example: down at y 100, a move to 108 sends
     * nothing, and a move to 111 sends +1 and resets the reference to 111.
     */
    public void handleWheelTouch(MotionEvent e, int mouseX, int mouseY) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastWheelY = mouseY;
                gameView.sendStartMouseMove(mouseX, mouseY);
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = mouseY - lastWheelY;
                if (deltaY > 10) {
                    scrollWheel(1);
                    lastWheelY = mouseY;
                } else if (deltaY < -10) {
                    scrollWheel(-1);
                    lastWheelY = mouseY;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
    }
    /**
     * 布局 相关逻辑
     */

    /**
     * 加载场景配置
     */
    public boolean loadScene(int sceneId) {
        // The scene id is stored first, so it is kept even when no layout matches.
        this.sceneId = sceneId;
        Context context = getContext();
        // The game view is searched for only when the context is an Activity; otherwise gameView
        // keeps its previous value.
        if (context instanceof Activity) {
            ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            gameView = findGameView(decorView);
        }
        SparseIntArray sceneMap = getSceneLayoutMap(context);
        // An unmapped scene yields the default 0, and any id at or below 0 counts as no layout.
        layoutId = sceneMap.get(sceneId, 0);
        if (layoutId > 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            layoutView = inflater.inflate(layoutId, this);
            // Listeners are set up before onSceneLoaded runs, so the subclass hook sees elements
            // that already report to this layout.
            setupElementEventListener((ViewGroup) layoutView);
            onSceneLoaded(context);
            return true;
        } else {
            LogUtil.warn("StartVirtualLayout",
                    "No layoutId matches sceneId: " + sceneId);
            return false;
        }
    }

    /**
     * 默认预留左右边距
     */
    public int getUnsafeWidth() {
        // Requires the context to be an Activity, because the cast throws otherwise.
        return NotchCompatUtil.getNotchHeight((Activity)getContext());
    }

    /***
     * 获取渲染区宽度
     */
    public int getRenderWidth() {
        int renderWidth = 0;
        WindowManager wmService = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wmService != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            wmService.getDefaultDisplay().getRealMetrics(metrics);
            // This variable holds the longer edge of the full display, so the result is the
            // landscape width whatever the current orientation, with the unsafe width removed from
            // both sides. Example: 2400x1080 with an unsafe width of 100 gives 2400 - 200 = 2200.
            int minEdge = Math.max(metrics.widthPixels, metrics.heightPixels);
            renderWidth = minEdge - getUnsafeWidth() * 2;
        }
        return renderWidth;
    }

    public int getScreenWidth() {
        int width = 0;
        WindowManager wmService = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wmService != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            wmService.getDefaultDisplay().getRealMetrics(metrics);
            width = Math.max(metrics.widthPixels, metrics.heightPixels);
        }
        return width;
    }

    /**
     * 按比例获取view 真实屏幕边长
     */
    public int scaledMinDimension(float scale) {
        int min = 0;
        WindowManager wmService = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wmService != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            wmService.getDefaultDisplay().getRealMetrics(metrics);
            // Scales the shorter display edge and truncates. Example: 1080 with scale 0.2 gives
            // 216.
            min = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * scale);
        }
        return min;
    }

    /**
     * Acts only on events with at least two pointers, and only on pointer index 1. Index 1 is a
     * position in the event, not a fixed pointer id. The return value is left to the superclass,
     * so watching the second finger does not by itself take events away from the child controls.
     */
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getPointerCount() >= 2) {
            int touch2X = (int) e.getX(1);
            int touch2Y = (int) e.getY(1);
            ViewGroup midLayout = layoutView.findViewById(R.id.layout_mid);
            if (TouchUtils.isPointInView(midLayout, touch2X, touch2Y)) {
                // midTouchActive is set only when the second finger goes down inside the middle
                // area, and it is cleared on any pointer-up. A finger that started there is
                // therefore kept out of mouse emulation even after it moves out.
                if (e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    midTouchActive = true;
                }
            }
            if (e.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                midTouchActive = false;
            }
            // The point is converted to game-view coordinates by subtracting the view's on-screen
            // position. Example: a finger at x 500 with the game view at screen x 120 gives local
            // x 380.
            if (gameView != null && TouchUtils.isPointInView(gameView, touch2X, touch2Y)) {
                int touch2Offset[] = new int[] {0, 0};
                gameView.getLocationOnScreen(touch2Offset);
                int localX = touch2X - touch2Offset[0];
                int localY = touch2Y - touch2Offset[1];
                // Direct touch takes priority over the cursor lock. Mouse emulation runs only when
                // neither mode is on and the finger neither is in, nor started in, the middle
                // area.
                if (directTouchMode) {
                    handleDirectTouch(e, localX, localY);
                } else if (cursorLocked) {
                    handleWheelTouch(e, localX, localY);
                } else if (!midTouchActive && !TouchUtils.isPointInView(midLayout, touch2X, touch2Y)) {
                    handleMouseTouch(e, localX, localY);
                }
            }
            // A button held by direct touch or mouse emulation is released when the pointer lifts,
            // even if the finger has moved into the middle area or off the game view.
            if (heldMouseKey != 0 && e.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                // When a handler above already released the button on this pointer-up, it set
                // heldMouseKey to 0, so the release is not sent twice. heldMouseKey is cleared
                // here even when there is no game view.
                if (gameView != null) {
                    int releaseOffset[] = new int[] {0, 0};
                    gameView.getLocationOnScreen(releaseOffset);
                    gameView.sendStartMouseKey(heldMouseKey, false, touch2X - releaseOffset[0],
                            touch2Y - releaseOffset[1]);
                }
                heldMouseKey = 0;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * 子类扩展点
     */

    public abstract SparseIntArray getSceneLayoutMap(Context context);
    /**
     * Called by loadScene only after a layout has been inflated and its elements wired.
     */
    public abstract void onSceneLoaded(Context context);

    /**
     * The field is updated before onLayoutChanged runs, so the hook sees the new value in
     * currentLayout; an unchanged value still triggers the hook.
     */
    public void changeLayout(int layout){
        int oldLayout = this.currentLayout;
        this.currentLayout = layout;
        onLayoutChanged(oldLayout, layout);
    }
    public abstract void onLayoutChanged(int oldLayout, int newLayout);

    public void updateExtra(String extra) {
        // Stored before onExtraUpdated runs, so the hook and the field agree.
        this.extra = extra;
        onExtraUpdated(extra);
    }

    public abstract void onExtraUpdated(String extra);

    public void setNeedMouseMove(boolean needMouseMove) {
        this.needMouseMove = needMouseMove;
    }

    public void showLayout(){
        // Relies on loadScene having set layoutView.
        setLayoutVisible((ViewGroup) layoutView, true);
    }

    public void hideLayout(){
        setLayoutVisible((ViewGroup) layoutView, false);
    }

    /**
     * Notifies each LayoutVisibilityListener found depth-first. It does not change Android view
     * visibility, and it does not descend into a listener's own children.
     */
    public void setLayoutVisible(ViewGroup viewGroup, boolean visible) {
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof LayoutVisibilityListener) {
                LayoutVisibilityListener listener = (LayoutVisibilityListener)childView;
                if (visible) {
                    listener.onLayoutShow();
                } else {
                    listener.onLayoutHide();
                }
            } else if (childView instanceof ViewGroup) {
                setLayoutVisible((ViewGroup) childView, visible);
            }
        }
    }

    public void sendKeyboardKey(int key, int modifier, boolean press) {
        StartEventLooper.sendStartKeyboardKey(key, modifier, press);
    }

    /**
     * Sends the press now and the release 32 ms later through this view's postDelayed; the same
     * modifier goes with both.
     */
    public void sendKeyWithDelay(final int key, final int modifier) {
        sendKeyboardKey(key, modifier, true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                sendKeyboardKey(key, modifier, false);
            }
        }, KEY_INTERVAL);
    }

    public void sendGamepadButton(int key, boolean press) {
        // Every gamepad event uses the same device name, so all controls drive one virtual pad.
        StartEventLooper.sendStartGamepadButton("START_VIRTUAL_GAME_PAD", key, press);
    }

    public void sendGamepadTrigger(int key, float value) {
        StartEventLooper.sendStartGamepadTriggerButton("START_VIRTUAL_GAME_PAD", key, value);
    }

    public void sendGamepadAxis(int axisType, float x, float y) {
        StartEventLooper.sendStartGamepadAxis("START_VIRTUAL_GAME_PAD", axisType, x, y);
    }
    public boolean midTouchActive = false;
    /**
     * The mouse button that direct touch or mouse emulation holds down, or 0 for none.
     */
    private int heldMouseKey = 0;
    /**
     * 处理游戏内事件
     */

    public void sendMouseKey(int key, int x, int y, boolean press) {
        // On press the cursor is moved to the point first, so the button goes down where the
        // cursor now sits; a release is sent at the point without moving. Nothing is sent when
        // there is no game view.
        if (gameView != null) {
            if (press) {
                moveCursorToPoint(x, y);
            }
            gameView.sendStartMouseKey(key, press, x, y);
        }
    }

    /**
     * The local cursor is moved only when a game view was found.
     */
    public void moveCursorByDelta(int deltaX, int deltaY) {
        if (gameView != null) {
            gameView.moveCursorDelta(deltaX, deltaY);
        }
        // The delta is sent to StartEventLooper even when no game view was found.
        StartEventLooper.sendStartMouseMoveDelta(deltaX, deltaY);
    }

    /**
     * Sends two moves: first a point pulled back by 1/scale pixels on each axis and truncated to
     * int, then the exact target. Each move is followed by a 16 ms sleep on the calling thread.
     * Example: target x 200 with render scaleX 0.5 first sends (int)(200 - 2) = 198, then 200. An
     * interrupted sleep is printed and the sequence continues.
     */
    public void moveCursorToPoint(int pixelX, int pixelY) {
        if (gameView != null && needMouseMove) {
            View render = gameView.getRender();
            if (render != null) {
                gameView.sendStartMouseMove((int) (pixelX - 1.0f / render.getScaleX()),
                        (int) (pixelY - 1.0f / render.getScaleY()));
                try {
                    Thread.sleep(16L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                gameView.sendStartMouseMove(pixelX, pixelY);

                try {
                    Thread.sleep(16L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the same two-step pattern with ratios: the first point is pulled back by one render
     * pixel expressed as a fraction of the render size. Example: ratio 0.5 on a render 1000 pixels
     * wide first sends 0.499, then 0.5.
     */
    public void moveCursorNormalized(float ratioX, float ratioY) {
        if (gameView != null && needMouseMove) {
            View render = gameView.getRender();
            if (render != null) {
                gameView.sendStartMouseMoveNormalized((ratioX - 1.0f / (float)render.getWidth()),
                        (ratioY - 1.0f / (float)render.getHeight()));
                try {
                    Thread.sleep(16L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                gameView.sendStartMouseMoveNormalized(ratioX, ratioY);

                try {
                    Thread.sleep(16L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 处理触控板指令
     */
    public void handleDirectTouch(MotionEvent e, int mouseX, int mouseY) {
        // Holds mouse button 2 while the second finger is down: it presses at the touch point
        // after moving the cursor there, moves follow the finger, and pointer-up releases the
        // button. heldMouseKey records the button so onInterceptTouchEvent can release it if a
        // pointer-up is not routed here. gameView must be non-null, which the caller checks.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                moveCursorToPoint(mouseX, mouseY);
                gameView.sendStartMouseKey(2, true, mouseX, mouseY);
                heldMouseKey = 2;
                break;
            case MotionEvent.ACTION_MOVE:
                gameView.sendStartMouseMove(mouseX, mouseY);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                gameView.sendStartMouseKey(2, false, mouseX, mouseY);
                heldMouseKey = 0;
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
    }

    /**
     * Works like handleDirectTouch but with mouse button 1, and it is reached only while the
     * finger avoids the middle area.
     */
    public void handleMouseTouch(MotionEvent e, int mouseX, int mouseY) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                moveCursorToPoint(mouseX, mouseY);
                gameView.sendStartMouseKey(1, true, mouseX, mouseY);
                heldMouseKey = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                gameView.sendStartMouseMove(mouseX, mouseY);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                gameView.sendStartMouseKey(1, false, mouseX, mouseY);
                heldMouseKey = 0;
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
    }

    /**
     * 虚拟按键事件回调
     */
    @Override
    public void onMouseKey(StartMouseKeyElement element, int key, int mouseX, int mouseY, boolean press) {
        LogUtil.info("StartVirtualLayout", "onMouseKey key:" + key + " x:" + mouseX + " y:" + mouseY + " isDown:" + press);
        sendMouseKey(key, mouseX, mouseY, press);
    }

    @Override
    public void onTouchPadMouseMove(StartTouchPadElement element, int deltaX, int deltaY) {
        // While the cursor is locked, touch-pad moves and clicks are dropped and the second finger
        // drives the wheel instead.
        if(cursorLocked) return;
        LogUtil.info("StartVirtualLayout", "onTouchPadMouseMove deltaX:" + deltaX + " deltaY:" + deltaY);
        moveCursorByDelta(deltaX, deltaY);
    }

    @Override
    public void onTouchPadMouseKey(StartTouchPadElement element, int key, int mouseX, int mouseY, boolean press) {
        if(cursorLocked) return;
        LogUtil.info("StartVirtualLayout", "onTouchPadMouseKey key:" + key + " x:" + mouseX + " y:" + mouseY + " isDown:" + press);
        sendMouseKey(key, mouseX, mouseY, press);
    }

    @Override
    public void onKeyboardKey(StartKeyboardKeyElement element, int key, int modifier, boolean press) {
        LogUtil.info("StartVirtualLayout", "onKeyboardKey: " + key + " meta: " + modifier+ " isDown:" + press);
        sendKeyboardKey(key, modifier, press);
    }

    @Override
    public void onCustomKey(StartCustomKeyElement element, int key, boolean press) {
        LogUtil.info("StartVirtualLayout", "onCustomKey: " + key + " isDown:" + press);
        // Custom keys switch modes instead of sending input to the game.
        setMode(element.getId(), key, press);
    }

    /**
     * Key 0 mirrors its press state into direct touch mode. Key 1 enables zoom and zooms the game
     * view while pressed, then restores the view and disables zoom on release. Key 3 mirrors its
     * press state into the cursor lock. Any other key, including 2, is ignored.
     */
    public void setMode(int layout, int key, boolean press) {
        switch (key) {
            case 0:
                directTouchMode = press;
                break;
            case 1:
                if (press) {
                    gameView.enableZoom(true, 1);
                    gameView.zoomView(-1, -1, 2);
                } else {
                    gameView.restoreView();
                    gameView.enableZoom(false);
                }
                break;
            case 3:
                cursorLocked = press;
                break;
        }
    }

    @Override
    public void onButtonKey(StartButtonElement element, int key, boolean press) {
        LogUtil.info("StartVirtualLayout", "onButtonKey: " + key + " isDown:" + press);
        // Keys 18 and 19 are sent as triggers with value 1 or 0; every other key is sent as a
        // gamepad button.
        if (key == 18 || key == 19) {
            sendGamepadTrigger(key, press ? 1 : 0);
        } else {
            sendGamepadButton(key, press);
        }
    }

    @Override
    public void onRouletteButtonKey(StartRouletteElement element, int key, boolean press) {
        LogUtil.info("StartVirtualLayout", "onRouletteButtonKey: " + key + " isDown:" + press);
        if (key == 18 || key == 19) {
            sendGamepadTrigger(key, press ? 1 : 0);
        } else {
            sendGamepadButton(key, press);
        }
    }

    @Override
    public void onArrow8Key(StartArrow8Element element, int key, boolean press) {
        LogUtil.info("StartVirtualLayout", "onArrow8Key: " + key + " isDown:" + press);
        // Arrow keys are sent as keyboard keys with no modifier.
        sendKeyboardKey(key, 0, press);
    }

    @Override
    public void onJoystickPressedButtonKey(StartJoystickElement view, int key, boolean press) {
        LogUtil.info("StartVirtualLayout", "onJoystickPressedButtonKey: " + key + " isDown:" + press);
        if (key == 18 || key == 19) {
            sendGamepadTrigger(key, press ? 1 : 0);
        } else {
            sendGamepadButton(key, press);
        }
    }

    @Override
    public void onJoystickMove(StartJoystickElement view, float x, float y) {
        LogUtil.info("StartVirtualLayout", "onJoystickMove x:" + x + " y:" + y);
        // The view tag picks the axis pair, ignoring case: "L" sends axis 16 and "R" sends 17. Any
        // other tag sends nothing.
        String tag = (String) view.getTag();
        if (tag.equalsIgnoreCase("L")) {
            sendGamepadAxis(16, x, y);
        } else if (tag.equalsIgnoreCase("R")) {
            sendGamepadAxis(17, x, y);
        }
    }

    @Override
    public void onJoystickStagedButtonKey(StartJoystickElement view, int key, boolean press) {
        LogUtil.info("StartVirtualLayout", "onJoystickStagedButtonKey: " + key + " isDown:" + press);
        if (key == 18 || key == 19) {
            sendGamepadTrigger(key, press ? 1 : 0);
        } else {
            sendGamepadButton(key, press);
        }
    }

    @Override
    public void onDeprecatedJoystickMove(DeprecatedStartJoystickElement view, float x, float y) {
        LogUtil.info("StartVirtualLayout", "onDeprecatedJoystickMove x:" + x + " y:" + y);
        // Uses the same tag-to-axis mapping as onJoystickMove.
        String tag = (String) view.getTag();
        if (tag.equalsIgnoreCase("L")) {
            sendGamepadAxis(16, x, y);
        } else if (tag.equalsIgnoreCase("R")) {
            sendGamepadAxis(17, x, y);
        }
    }
}
