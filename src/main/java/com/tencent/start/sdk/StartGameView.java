/*
 * Hosts a game render view, an overlay cursor image and two text fields, and turns local input
 * into calls on StartEventLooper. Touch events always go to the StartEventDispatcher, while
 * generic motion and key events go there only while keyboardShowing is false. The mouse methods
 * convert points from this view's coordinates into render-local ones with ViewCoordinates before
 * sending. onGlobalLayout detects the soft keyboard from the visible window frame, shifts the
 * whole view up and tells KeyboardChangeListeners, which is the only place keyboardShowing
 * changes. Gamepad descriptors are recorded per device id when devices are seen so that a removal
 * can still be reported after the device is gone. Many UI changes go through runOnViewThread,
 * which runs a task inline on the thread that built the view and posts it otherwise.
 */
package com.tencent.start.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.input.InputManager;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.start.sdk.logging.Logger;
import com.tencent.start.sdk.util.ViewCoordinates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The view is its own listener for editor actions from both text fields, input-device hot-plug,
 * global layout and sonyInput key and commit callbacks; initView registers all of these.
 */
public class StartGameView extends FrameLayout
        implements TextView.OnEditorActionListener, InputManager.InputDeviceListener,
        ViewTreeObserver.OnGlobalLayoutListener, SonyEditText.StartEditKeyListener {

    /**
     * Values for zoomType, set through enableZoom(boolean, int); the default is ZOOM_FREE.
     */
    public static final int ZOOM_FIXED = 1;
    public static final int ZOOM_FREE = 2;

    /**
     * Selects which of textureView and surfaceView is visible and returned by getRender; any other
     * value makes getRender return null, and the mouse, cursor and zoom methods then return
     * without doing anything.
     */
    public static final int TYPE_TEXTURE = 1;
    public static final int TYPE_SURFACE = 2;

    /**
     * Passing both as the center makes zoomView pivot on the middle of the render view; the mouse
     * key methods treat the literal pair -1, -1 the same way, as "no position".
     */
    public static final int CURRENT_POS_X = -1;
    public static final int CURRENT_POS_Y = -1;

    /**
     * Inclusive range that zoomView clamps its scale into; restoreView goes back to SCALE_MIN.
     */
    public static final float SCALE_MIN = 1.0f;
    public static final float SCALE_MAX = 8.0f;

    public Context context;
    /**
     * Thread that ran initView; runOnViewThread compares the current thread against it to decide
     * between running inline and posting.
     */
    public Thread uiThread;
    public View textureView;
    public View surfaceView;
    public ImageView cursorView;
    public EditText inputEditText;
    public SonyEditText sonyInput;
    /**
     * Six density-independent units; the same 6, multiplied by density, is used for the text field
     * side margins and the raised offset in showKeyboardWithText.
     */
    public final int baseMargin = 6;

    /**
     * Filled from the real display metrics in initView; stays 0 if the window service is
     * unavailable.
     */
    public float density;
    /**
     * Orientation-independent screen sides in pixels; the short side is the reference height for
     * scaleView and for keyboard detection in onGlobalLayout.
     */
    public int screenLongSide;
    public int screenShortSide;
    /**
     * Upper bounds for cursor margins in setCursorPosition and the base for the keyboard offset;
     * scaleView sets them, then syncViewSize overwrites them with the measured size.
     */
    public int scaledWidth;
    public int scaledHeight;
    /**
     * Last drag point in render-local coordinates; zoomMoveView works from the difference to it
     * and zoomMoveEnd resets it to 0.
     */
    public int zoomStartX;
    public int zoomStartY;
    /**
     * Stays true until the first syncViewSize task runs, which puts the cursor at the origin,
     * sends a move to 0, 0 and clears it, so that reset happens once.
     */
    public boolean pendingCursorReset = true;
    /**
     * cursorEnabled gates everything: when false the cursor is GONE; when true it shows if either
     * alwaysShowCursor or pinnedCursor is set.
     */
    public boolean cursorEnabled = true;
    public boolean pinnedCursor = false;
    /**
     * While true, onKeyDown, onKeyUp and onGenericMotionEvent stop forwarding to the dispatcher.
     */
    public boolean keyboardShowing = false;
    /**
     * Remember in which keyboard state an A or B press began, so onKeyUp can decide whether its
     * release is forwarded.
     */
    public boolean buttonAPressed = false;
    public boolean buttonBPressed = false;
    public boolean zoomEnabled = false;
    public boolean sonyDevice = false;
    /**
     * Holds the posY argument of the keyboard methods; keyboardScale multiplies scaledHeight when
     * onGlobalLayout computes how far to lift the view.
     */
    public float normalizedX = 0.0f;
    public float keyboardScale = 1.0f;
    public int zoomType = ZOOM_FREE;
    public int type = TYPE_TEXTURE;
    public final StartEventDispatcher eventDispatcher = new StartEventDispatcher(this);

    /**
     * Only stored here and read back through getters.
     */
    public boolean touchPadMode = false;
    /**
     * Defaults to the primary mouse button; setTouchAsLeftClick switches between primary and
     * secondary.
     */
    public int touchClickMouseKeyCode = MotionEvent.BUTTON_PRIMARY;
    public boolean clickMoveEnabled = false;

    public boolean alwaysShowCursor = false;
    public Drawable customCursor = null;

    /**
     * Exact device names excluded from gamepad tracking; names that contain "Virtual" are excluded
     * by a separate check.
     */
    public final List<String> ignoredDeviceNames = Arrays.asList(
            "fpcsensor",
            "uinput-fpc",
            "eventserver-Joystick",
            "CH BT RC"
    );
    /**
     * Keyed by input device id; written by the startup scan in initView and by onInputDeviceAdded,
     * and only read by onInputDeviceRemoved.
     */
    public final SparseArray<String> deviceDescriptors = new SparseArray<>();
    public final SparseArray<String> deviceNames = new SparseArray<>();
    /**
     * Notified only when keyboardShowing changes; duplicate registrations are each called, and
     * null entries are skipped.
     */
    public ArrayList<KeyboardChangeListener> keyboardListeners = new ArrayList<>();
    /**
     * A single listener; setGameControllerChangeListener replaces any previous one.
     */
    public GameControllerChangeListener gameControllerListener = null;

    /**
     * height is the pixel distance between the visible frame bottom and the screen short side, and
     * yOffset is the size of the upward shift applied; both are 0 on hide.
     */
    public interface KeyboardChangeListener {
        void onKeyboardChange(boolean show, int height, int yOffset);
    }

    /**
     * Called with the name and descriptor recorded for the device, on both connect and disconnect.
     */
    public interface GameControllerChangeListener {
        void onGameControllerChange(boolean connected, @NonNull String name, @NonNull String descriptor);
    }

    public void addKeyBoardChangeListener(KeyboardChangeListener listener) {
        keyboardListeners.add(listener);
    }

    /**
     * The flag and the visibility change both run on the view thread; disabling hides the cursor
     * whatever the show flags say.
     */
    public void enableCursor(boolean enable) {
        runOnViewThread(new Runnable() {
            @Override
            public void run() {
                Logger.ignore("StartGameView enableCursor " + enable + " while isCursorShow " + pinnedCursor);
                cursorEnabled = enable;
                refreshCursorVisibility();
            }
        });
    }

    public void enableTouchPadMode(boolean enable) {
        touchPadMode = enable;
    }

    public void enableZoom(boolean enable) {
        zoomEnabled = enable;
    }

    public StartEventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    /**
     * Returns null for any type other than the two constants, and every caller here checks for
     * that except the keyboard show and hide paths.
     */
    public View getRender() {
        if (type == TYPE_TEXTURE) {
            return textureView;
        }
        if (type == TYPE_SURFACE) {
            return surfaceView;
        }
        return null;
    }

    public int getTouchClickMouseKeyCode() {
        return touchClickMouseKeyCode;
    }

    public int getType() {
        return type;
    }

    public int getZoomType() {
        return zoomType;
    }

    /**
     * Picks the field that is visible, with inputEditText checked before sonyInput, hides the IME
     * for it and undoes the translations showKeyboardWithText applied. With neither visible, the
     * IME bound to this view itself by showKeyboardAt is hidden. keyboardShowing is not changed
     * here; onGlobalLayout clears it once the visible frame grows back.
     */
    public void hideKeyboard() {
        runOnViewThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm == null) {
                    return;
                }
                if (inputEditText.getVisibility() == VISIBLE) {
                    imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    inputEditText.setVisibility(GONE);
                    inputEditText.setTranslationY(0);
                    getRender().setTranslationY(0);
                } else if (sonyInput.getVisibility() == VISIBLE) {
                    imm.hideSoftInputFromWindow(sonyInput.getWindowToken(), 0);
                    sonyInput.setVisibility(GONE);
                    getRender().setTranslationY(0);
                } else {
                    // Covers the showKeyboardAt path, where the IME is attached to this view
                    // through onCreateInputConnection rather than to a text field.
                    imm.hideSoftInputFromWindow(StartGameView.this.getWindowToken(), 0);
                }
            }
        });
    }

    public boolean isAlwaysShowCursor() {
        return alwaysShowCursor;
    }

    public boolean isClickMoveEnabled() {
        return clickMoveEnabled;
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    /**
     * True only for BUTTON_PRIMARY, so any other code set through setTouchClickMouseKeyCode reads
     * as false.
     */
    public boolean isTouchAsLeftClick() {
        return touchClickMouseKeyCode == MotionEvent.BUTTON_PRIMARY;
    }

    public boolean isTouchPadModeEnabled() {
        return touchPadMode;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    /**
     * The new position is the current margins plus the delta, clamped later in setCursorPosition;
     * for example a left margin of 100 and a deltaX of -150 gives -50, which becomes 0.
     */
    public void moveCursorDelta(int deltaX, int deltaY) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cursorView.getLayoutParams();
        int leftMargin = params.leftMargin;
        int topMargin = params.topMargin;
        setCursorPosition(leftMargin + deltaX, topMargin + deltaY);
    }

    public void moveCursorTo(int xPos, int yPos) {
        setCursorPosition(xPos, yPos);
    }

    /**
     * Returning true lets the input method bind directly to this view when showKeyboardAt requests
     * the soft keyboard without a visible text field.
     */
    public boolean onCheckIsTextEditor() {
        Logger.ignore("StartGameView onCheckIsTextEditor");
        return true;
    }

    /**
     * IME_FLAG_NO_EXTRACT_UI keeps the IME from opening its full-screen extracted text editor; the
     * returned connection forwards commits and key events to the game.
     */
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Logger.ignore("StartGameView onCreateInputConnection");
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL;
        return new GameInputConnection(this, true);
    }

    /**
     * Drops the input device listener registered in initView before the normal detach handling.
     */
    public void onDetachedFromWindow() {
        InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        if (inputManager != null) {
            inputManager.unregisterInputDeviceListener(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Shared by both text fields: the whole field text is committed, then Enter is pressed and
     * released 32 ms later by a posted task, the field is cleared and the keyboard hidden.
     * Returning true consumes the action.
     */
    public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
        StartEventLooper.sendStartSoftInputCommitText(v.getText().toString());
        StartEventLooper.sendStartKeyboardKey(KeyEvent.KEYCODE_ENTER, true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                StartEventLooper.sendStartKeyboardKey(KeyEvent.KEYCODE_ENTER, false);
            }
        }, 32);
        v.setText("");
        hideKeyboard();
        return true;
    }

    /**
     * Forwarded only while no keyboard is showing; the return value always comes from the
     * FrameLayout handling.
     */
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (!keyboardShowing) {
            eventDispatcher.onGenericMotionEvent(event);
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Treats screenShortSide as the full window height, so abs is how much the visible frame lost
     * at the bottom, and more than a fifth of it counts as a keyboard. Example: short side 1080
     * and visible bottom 480 give abs 600, above 216; with scaledHeight 1080 and keyboardScale 0.5
     * the shift is (1080 - 600) - 540 = -60, inside [-600, 0], so the view moves up 60. With
     * keyboardScale 1 it would be -600, the full keyboard height.
     */
    public void onGlobalLayout() {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        int i = screenShortSide;
        int abs = Math.abs(i - r.bottom);
        if (abs > i / 5) {
            float clampFloat = clampFloat((i - abs) - (scaledHeight * keyboardScale), -abs, 0.0f);
            setTranslationY(clampFloat);
            // The translation is reapplied on every layout pass, but listeners hear only the
            // hidden-to-shown transition.
            if (!keyboardShowing) {
                keyboardShowing = true;
                Iterator<KeyboardChangeListener> it = keyboardListeners.iterator();
                while (it.hasNext()) {
                    KeyboardChangeListener l = it.next();
                    if (l != null) {
                        l.onKeyboardChange(true, abs, (int) Math.abs(clampFloat));
                    }
                }
                return;
            }
            return;
        }
        // Visible frame is back within the threshold, so any shift is removed on every such layout
        // pass.
        setTranslationY(0.0f);
        if (keyboardShowing) {
            keyboardShowing = false;
            Iterator<KeyboardChangeListener> it2 = keyboardListeners.iterator();
            while (it2.hasNext()) {
                KeyboardChangeListener l2 = it2.next();
                if (l2 != null) {
                    l2.onKeyboardChange(false, 0, 0);
                }
            }
            // For the game id matched here, closing the keyboard also sends an Escape press and
            // its release 32 ms later.
            if (StartEventLooper.gameId.equals("600018")) {
                StartEventLooper.sendStartKeyboardKey(KeyEvent.KEYCODE_ESCAPE, true);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StartEventLooper.sendStartKeyboardKey(KeyEvent.KEYCODE_ESCAPE, false);
                    }
                }, 32);
            }
        }
    }

    /**
     * Uses the same source-mask and name filter as the startup scan in initView, but unlike that
     * scan it also reports the device to StartEventLooper and the listener. The id-to-descriptor
     * and name entries are kept because the device can no longer be queried once it is removed.
     */
    public void onInputDeviceAdded(int deviceId) {
        InputDevice inputDevice = InputDevice.getDevice(deviceId);
        // Only physical gamepads/joysticks, skipping known sensor and virtual devices
        if (inputDevice != null && (inputDevice.getSources() & 1025) == 1025
                    && (inputDevice.getSources() & 16777232) == 16777232
                    && !ignoredDeviceNames.contains(inputDevice.getName())
                    && !inputDevice.getName().contains("Virtual")) {
            String descriptor = inputDevice.getDescriptor();
            String deviceName = inputDevice.getName();
            deviceDescriptors.put(deviceId, descriptor);
            deviceNames.put(deviceId, deviceName);
            Logger.debug("StartGameView onInputDeviceAdd " + deviceName + "[" + descriptor + "]");
            StartEventLooper.sendStartGamePadInOut(descriptor, deviceName, true);
            if (gameControllerListener != null) {
                gameControllerListener.onGameControllerChange(true, deviceName, descriptor);
            }
        }
    }

    public void onInputDeviceChanged(int deviceId) {
    }

    /**
     * The descriptor comes from the maps filled on add, so only devices that passed the gamepad
     * filter are reported; any other id is logged and ignored.
     */
    public void onInputDeviceRemoved(int deviceId) {
        String descriptor = deviceDescriptors.get(deviceId);
        String deviceName = deviceNames.get(deviceId);
        if (descriptor != null) {
            Logger.debug("StartGameView onInputDeviceRemoved " + deviceName + "[" + descriptor + "]");
            StartEventLooper.sendStartGamePadInOut(descriptor, deviceName, false);
            if (gameControllerListener != null) {
                gameControllerListener.onGameControllerChange(false, deviceName, descriptor);
            }
            return;
        }
        Logger.info("StartGameView onInputDeviceRemoved can not find descriptor of deviceId " + deviceId);
    }

    /**
     * With the keyboard hidden every key goes to the dispatcher and an A press is remembered; with
     * it showing nothing is forwarded and only a B press is remembered. onKeyUp uses these flags
     * to keep presses and releases paired across a keyboard change.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!keyboardShowing) {
            if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                buttonAPressed = true;
            }
            eventDispatcher.onKeyEvent(keyCode, event, true);
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
            buttonBPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A B release whose press happened while the keyboard was up is swallowed once it is hidden,
     * so the game never sees a lone release. While the keyboard is up, an A release is forwarded
     * only if its press was forwarded before the keyboard appeared. Example: A down with no
     * keyboard, keyboard opens, A up is still sent. The final block clears the flag of any
     * released A or B.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!keyboardShowing) {
            if (keyCode == KeyEvent.KEYCODE_BUTTON_B && buttonBPressed) {
                buttonBPressed = false;
                return super.onKeyUp(keyCode, event);
            }
            eventDispatcher.onKeyEvent(keyCode, event, false);
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_A && buttonAPressed) {
            buttonAPressed = false;
            eventDispatcher.onKeyEvent(keyCode, event, false);
        }
        if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
            buttonBPressed = false;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
            buttonAPressed = false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Text committed in sonyInput goes straight to the game without any local buffering.
     */
    public void onStartEditCommitText(String text) {
        StartEventLooper.sendStartSoftInputCommitText(text.toString());
    }

    /**
     * Only the three key codes listed are forwarded, using the event's own key code; a B release
     * closes the keyboard and every other key is dropped.
     */
    public void onStartEditKeyEvent(int keyCode, KeyEvent keyEvent, boolean isDown) {
        if (keyCode == 21 || keyCode == 22 || keyCode == 67) {
            StartEventLooper.sendStartKeyboardKey(keyEvent.getKeyCode(), isDown);
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_B && !isDown) {
            hideKeyboard();
        }
    }

    /**
     * Unlike motion and key events, touches reach the dispatcher even while the keyboard is
     * showing.
     */
    public boolean onTouchEvent(MotionEvent event) {
        eventDispatcher.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Removes the first entry that is the same reference; the loop breaks right after the list
     * changes, so the iterator is not used afterwards.
     */
    public void removeKeyBoardChangeListen(KeyboardChangeListener listener) {
        Iterator<KeyboardChangeListener> it = keyboardListeners.iterator();
        while (it.hasNext()) {
            if (it.next() == listener) {
                keyboardListeners.remove(listener);
                break;
            }
        }
    }

    /**
     * Resets the render scale to 1 and clears the zoom flag; pivot values set by zoomView or
     * zoomMoveView are left as they are.
     */
    public void restoreView() {
        View render = getRender();
        if (render != null) {
            render.setScaleX(1.0f);
            render.setScaleY(1.0f);
            enableZoom(false);
        }
    }

    /**
     * A ratio of exactly 0 restores full-parent size with MATCH_PARENT. Otherwise the height is
     * the short screen side and the width is that height times the ratio. Example: 1080 * 1.5
     * gives 1620x1080. The width is truncated, not rounded.
     */
    public void scaleView(float ratio) {
        // Float.compare tells -0.0f apart from 0.0f, so only positive zero takes this branch.
        if (Float.compare(0.0f, ratio) == 0) {
            setLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            scaledHeight = screenShortSide;
            scaledWidth = (int) (screenShortSide * ratio);
            setLayoutSize(scaledWidth, scaledHeight);
            Logger.debug("StartGameView scaleView: width=" + scaledWidth + ", height=" + scaledHeight + ", ratio=" + ratio + ", screenWidth=" + screenLongSide + " screenHeight=" + screenShortSide);
        }
        // Runs after the layout change so the stored scaled size becomes the measured one; for a
        // MATCH_PARENT request this is the only place real numbers are filled in.
        syncViewSize();
    }

    /**
     * If either coordinate differs from -1, the cursor is moved to the point in this view's
     * coordinates and the point is converted to render-local before the delayed send; so (-1, 50)
     * is still treated as a position. Only the exact pair -1, -1 is sent unchanged with no cursor
     * move.
     */
    public void sendDelayStartMouseKey(int keyCode, boolean isDown, int x, int y) {
        View render = getRender();
        if (render == null) {
            return;
        }
        if (x != -1 || y != -1) {
            moveCursorTo(x, y);
            int[] p = {x, y};
            ViewCoordinates.convertPointToLocal(render, p);
            StartEventLooper.sendDelayedMouseKey(keyCode, p[0], p[1], isDown);
            return;
        }
        StartEventLooper.sendDelayedMouseKey(keyCode, x, y, isDown);
    }

    /**
     * Points outside this view's bounds, edges included as valid, are dropped without moving the
     * cursor or sending anything.
     */
    public void sendDelayStartMouseMove(int x, int y) {
        View render = getRender();
        if (render == null || x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
            return;
        }
        moveCursorTo(x, y);
        int[] p = {x, y};
        ViewCoordinates.convertPointToLocal(render, p);
        StartEventLooper.sendDelayedStartMouseMove(p[0], p[1]);
    }

    /**
     * Same position handling as sendDelayStartMouseKey, but sent immediately through sendMouseKey.
     */
    public void sendStartMouseKey(int keyCode, boolean isDown, int x, int y) {
        View render = getRender();
        if (render == null) {
            return;
        }
        if (x != -1 || y != -1) {
            moveCursorTo(x, y);
            int[] p = {x, y};
            ViewCoordinates.convertPointToLocal(render, p);
            StartEventLooper.sendMouseKey(keyCode, p[0], p[1], isDown);
            return;
        }
        StartEventLooper.sendMouseKey(keyCode, x, y, isDown);
    }

    /**
     * Fractions are multiplied by the render size and truncated, e.g. 0.5 of a 1920-wide render
     * gives 960; the result is already render-local, so no conversion or cursor move happens.
     */
    public void sendStartMouseKeyNormalized(int keyCode, boolean isDown, float xPct, float yPct) {
        View render = getRender();
        if (render == null) {
            return;
        }
        int xPos = (int) (render.getWidth() * xPct);
        int yPos = (int) (render.getHeight() * yPct);
        StartEventLooper.sendMouseKey(keyCode, xPos, yPos, isDown);
    }

    /**
     * Same bounds check and conversion as sendDelayStartMouseMove, but sent immediately.
     */
    public void sendStartMouseMove(int x, int y) {
        View render = getRender();
        if (render == null || x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
            return;
        }
        moveCursorTo(x, y);
        int[] p = {x, y};
        ViewCoordinates.convertPointToLocal(render, p);
        StartEventLooper.sendStartMouseMove(p[0], p[1]);
    }

    /**
     * Like the normalized key method: render size times the fractions, truncated, sent without
     * moving the overlay cursor.
     */
    public void sendStartMouseMoveNormalized(float xPct, float yPct) {
        View render = getRender();
        if (render == null) {
            return;
        }
        int xPos = (int) (render.getWidth() * xPct);
        int yPos = (int) (render.getHeight() * yPct);
        StartEventLooper.sendStartMouseMove(xPos, yPos);
    }

    public void sendStartMouseWheel(float delta) {
        StartEventLooper.sendWheelEvent(delta);
    }

    /**
     * The field is written on the caller's thread, while the visibility update goes through
     * runOnViewThread.
     */
    public void setAlwaysShowCursor(boolean alwaysShow) {
        Logger.debug("StartGameView setAlwaysShowCursor: " + alwaysShow);
        alwaysShowCursor = alwaysShow;
        refreshCursorVisibility();
    }

    public void setClickMoveEnabled(boolean enable) {
        clickMoveEnabled = enable;
    }

    /**
     * Ignored once setCustomCursorImage has set a drawable. data must be non-null because its
     * length is read on the calling thread; decoding runs on the view thread, and bytes that do
     * not decode fall back to the default cursor image.
     */
    public void setCursorImageByte(final byte[] data) {
        if (customCursor != null) {
            Logger.ignore("StartGameView setCursorImageByte return cause customCursor has been set");
            return;
        }
        Logger.ignore("StartGameView setCursorImageByte with " + data.length + " bytes");
        runOnViewThread(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (bitmap != null) {
                    cursorView.setImageBitmap(bitmap);
                } else {
                    cursorView.setImageResource(R.drawable.img_default_cursor);
                    Logger.info("StartGameView setCursorImageByte decodeByteArray failed, using default cursor");
                }
            }
        });
    }

    /**
     * Sizes are written into the cursor's existing layout params on the view thread and reapplied
     * so the change is laid out.
     */
    public void setCursorImageSize(final int width, final int height) {
        runOnViewThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cursorView.getLayoutParams();
                params.width = width;
                params.height = height;
                cursorView.setLayoutParams(params);
            }
        });
    }

    /**
     * Fractions of the render size are converted from render coordinates into this view's
     * coordinates before moving the cursor; for example 0.25 of a 1600-wide render gives 400
     * before conversion.
     */
    public void setCursorNormalizedPos(double normalizedX, double normalizedY) {
        View render = getRender();
        if (render == null) {
            return;
        }
        int cursorX = (int) (render.getWidth() * normalizedX);
        int cursorY = (int) (render.getHeight() * normalizedY);
        int[] p = {cursorX, cursorY};
        ViewCoordinates.convertPointBetweenViews(render, this, p);
        moveCursorTo(p[0], p[1]);
    }

    /**
     * Touches cursorView directly, so it must be called on the UI thread; once set, the drawable
     * also blocks later setCursorImageByte calls.
     */
    public void setCustomCursorImage(Drawable drawable) {
        this.customCursor = drawable;
        cursorView.setImageDrawable(drawable);
        refreshCursorVisibility();
    }

    public void setGameControllerChangeListener(GameControllerChangeListener listener) {
        gameControllerListener = listener;
    }

    public void setSonyDevice(boolean sonyDevice) {
        this.sonyDevice = sonyDevice;
    }

    public void setTouchAsLeftClick(boolean enable) {
        if (enable) {
            touchClickMouseKeyCode = MotionEvent.BUTTON_PRIMARY;
        } else {
            touchClickMouseKeyCode = MotionEvent.BUTTON_SECONDARY;
        }
    }

    public void setTouchClickMouseKeyCode(int clickMouseKeyCode) {
        this.touchClickMouseKeyCode = clickMouseKeyCode;
    }

    /**
     * A value other than the two constants is stored but leaves visibility unchanged, and
     * getRender then returns null.
     */
    public void setType(int type) {
        this.type = type;
        if (type == TYPE_TEXTURE) {
            textureView.setVisibility(VISIBLE);
            surfaceView.setVisibility(GONE);
        } else if (type == TYPE_SURFACE) {
            surfaceView.setVisibility(VISIBLE);
            textureView.setVisibility(GONE);
        }
    }

    /**
     * pinnedCursor is always updated, but while the cursor is disabled visibility is left alone;
     * the new pin takes effect on the next enableCursor(true).
     */
    public void showCursor(final boolean alwaysShow) {
        runOnViewThread(new Runnable() {
            @Override
            public void run() {
                Logger.ignore("StartGameView showCursor " + alwaysShow + " while isCursorEnabled " + cursorEnabled);
                pinnedCursor = alwaysShow;
                if (cursorEnabled) {
                    cursorView.setVisibility(shouldShowCursor() ? VISIBLE : GONE);
                }
            }
        });
    }

    /**
     * sonyDevice picks between sonyInput and the path that binds the IME to this view.
     */
    public void showKeyboard(float y, float keyboardScale) {
        if (sonyDevice) {
            showSonyKeyboard(y, keyboardScale);
        } else {
            showKeyboardAt(y, keyboardScale);
        }
    }

    /**
     * Stores the starting point in render-local coordinates so zoomMoveView can work with
     * differences.
     */
    public void zoomMoveBegin(int movePointX, int movePointY) {
        View render = getRender();
        if (render != null) {
            int[] p = {movePointX, movePointY};
            ViewCoordinates.convertPointToLocal(render, p);
            zoomStartX = p[0];
            zoomStartY = p[1];
        }
    }

    public void zoomMoveEnd() {
        zoomStartX = 0;
        zoomStartY = 0;
    }

    /**
     * The pivot moves opposite to the drag: start x 500 and current x 540 give offset -40, so a
     * pivot at 960 becomes 920, then it is clamped to [0, render width]. The current point becomes
     * the new start so each call applies only the latest step.
     */
    public void zoomMoveView(int movePointX, int movePointY) {
        View render = getRender();
        if (render != null) {
            int[] p = {movePointX, movePointY};
            ViewCoordinates.convertPointToLocal(render, p);
            int offsetX = zoomStartX - p[0];
            int offsetY = zoomStartY - p[1];
            zoomStartX = p[0];
            zoomStartY = p[1];
            float movedPivotX = render.getPivotX() + offsetX;
            float movedPivotY = render.getPivotY() + offsetY;
            float clampedX = clampFloat(movedPivotX, 0.0f, render.getWidth());
            float clampedY = clampFloat(movedPivotY, 0.0f, render.getHeight());
            render.setPivotX(clampedX);
            render.setPivotY(clampedY);
        }
    }

    /**
     * Scale is clamped to [SCALE_MIN, SCALE_MAX], so 10 becomes 8. The pair CURRENT_POS_X,
     * CURRENT_POS_Y pivots on the render center; any other point is converted to render-local and
     * clamped to the render bounds.
     */
    public void zoomView(int centerX, int centerY, float scale) {
        View render = getRender();
        if (render != null) {
            float validScale = clampFloat(scale, SCALE_MIN, SCALE_MAX);
            render.setScaleX(validScale);
            render.setScaleY(validScale);
            if (centerX == CURRENT_POS_X && centerY == CURRENT_POS_Y) {
                render.setPivotX(render.getWidth() / 2.0f);
                render.setPivotY(render.getHeight() / 2.0f);
                return;
            }
            int[] p = {centerX, centerY};
            ViewCoordinates.convertPointToLocal(render, p);
            render.setPivotX(clampInt(p[0], 0, render.getWidth()));
            render.setPivotY(clampInt(p[1], 0, render.getHeight()));
        }
    }

    /**
     * All three constructors end in initView with whatever attributes they received.
     */
    public StartGameView(@NonNull Context context) {
        super(context);
        initView(context, null, 0);
    }

    public StartGameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public StartGameView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Runs inline on the thread recorded in initView, otherwise posts to this view's message
     * queue, so callers on other threads get the work later and in post order.
     */
    private void runOnViewThread(Runnable task) {
        if (uiThread == Thread.currentThread()) {
            task.run();
        } else {
            post(task);
        }
    }

    /**
     * Always posted, even on the UI thread, so the size is read after the pending layout pass; it
     * overwrites scaledWidth and scaledHeight.
     */
    private void syncViewSize() {
        post(new Runnable() {
            @Override
            public void run() {
                scaledWidth = getWidth();
                scaledHeight = getHeight();
                if (pendingCursorReset) {
                    setCursorPositionOf(StartGameView.this, 0, 0);
                    StartEventLooper.sendStartMouseMove(0, 0);
                    pendingCursorReset = false;
                }
                Logger.debug("StartGameView obtainViewSize width=" + scaledWidth + " height=" + scaledHeight);
            }
        });
    }

    /**
     * Either flag is enough; cursorEnabled is checked separately by the callers.
     */
    private boolean shouldShowCursor() {
        return alwaysShowCursor || pinnedCursor;
    }

    /**
     * Margins place the top-left corner of the cursor image and are clamped on the view thread to
     * [0, scaledWidth] and [0, scaledHeight]; for example x 2000 with scaledWidth 1920 becomes
     * 1920.
     */
    private void setCursorPosition(final int x, final int y) {
        runOnViewThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cursorView.getLayoutParams();
                params.leftMargin = clampIntOf(StartGameView.this, x, 0, scaledWidth);
                params.topMargin = clampIntOf(StartGameView.this, y, 0, scaledHeight);
                cursorView.setLayoutParams(params);
            }
        });
    }

    /**
     * Needs existing layout params, so the view must already have been added to a parent.
     */
    private void setLayoutSize(final int width, final int height) {
        runOnViewThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = width;
                params.height = height;
                setLayoutParams(params);
            }
        });
    }

    private void refreshCursorVisibility() {
        runOnViewThread(new Runnable() {
            @Override
            public void run() {
                if (cursorEnabled) {
                    cursorView.setVisibility(shouldShowCursor() ? VISIBLE : GONE);
                } else {
                    cursorView.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Order matters: the layout is inflated before any findViewById, the thread is recorded before
     * any runOnViewThread call, and the screen metrics are read before the text field height is
     * derived from them.
     */
    private void initView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.layout_start_game_view, this);
        uiThread = Thread.currentThread();
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StartGameView, defStyleAttr, 0);
        if (typedArray.hasValue(R.styleable.StartGameView_gameViewType)) {
            type = typedArray.getInt(R.styleable.StartGameView_gameViewType, type);
        }
        // The styled attributes are recycled as soon as the view type has been read.
        typedArray.recycle();
        textureView = root.findViewById(R.id.texture);
        surfaceView = root.findViewById(R.id.surface);
        if (type == TYPE_TEXTURE) {
            textureView.setVisibility(VISIBLE);
            surfaceView.setVisibility(GONE);
        } else if (type == TYPE_SURFACE) {
            textureView.setVisibility(GONE);
            surfaceView.setVisibility(VISIBLE);
        }
        cursorView = root.findViewById(R.id.cursor);
        inputEditText = root.findViewById(R.id.input);
        inputEditText.setOnEditorActionListener(this);
        sonyInput = root.findViewById(R.id.sony_input);
        sonyInput.setOnEditorActionListener(this);
        sonyInput.setStartEditKeyListen(this);
        InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        if (inputManager != null) {
            // A null handler delivers device callbacks on the calling thread's looper.
            inputManager.registerInputDeviceListener(this, null);
        }
        // Gamepads already connected are recorded so their removal can be reported, but no connect
        // event or listener call is made for them here.
        for (int inputDeviceId : InputDevice.getDeviceIds()) {
            InputDevice inputDevice = InputDevice.getDevice(inputDeviceId);
            if (inputDevice != null && (inputDevice.getSources() & 1025) == 1025
                    && (inputDevice.getSources() & 16777232) == 16777232
                    && !ignoredDeviceNames.contains(inputDevice.getName())
                    && !inputDevice.getName().contains("Virtual")) {
                String descriptor = inputDevice.getDescriptor();
                String name = inputDevice.getName();
                deviceDescriptors.put(inputDeviceId, descriptor);
                deviceNames.put(inputDeviceId, name);
            }
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics dm = new DisplayMetrics();
            // Real metrics include system decoration areas, giving the full screen size.
            windowManager.getDefaultDisplay().getRealMetrics(dm);
            screenLongSide = Math.max(dm.widthPixels, dm.heightPixels);
            screenShortSide = Math.min(dm.widthPixels, dm.heightPixels);
            density = dm.density;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) inputEditText.getLayoutParams();
        // Field height is a fixed fraction of the short screen side; the same params object is
        // then given to both text fields.
        params.height = (int) (screenShortSide * 0.09722222222222222);
        params.rightMargin = (int) (6.0f * density);
        params.leftMargin = (int) (6.0f * density);
        inputEditText.setLayoutParams(params);
        sonyInput.setLayoutParams(params);
        // This listener drives keyboard detection and the view shift in onGlobalLayout.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        syncViewSize();
        // Focus is needed so key events and IME connections reach this view.
        setFocusableInTouchMode(true);
        setFocusable(true);
        setClickable(true);
        requestFocus();
    }

    /**
     * No text field is shown here: inputEditText is hidden and the IME binds to this view itself,
     * so text arrives through GameInputConnection. posY and the scale are stored only if focus and
     * the IME service are available.
     */
    private void showKeyboardAt(final float posY, final float keyboardScale) {
        runOnViewThread(new Runnable() {
            @Override
            public void run() {
                if (keyboardShowing) {
                    hideKeyboard();
                }
                if (inputEditText != null) {
                    inputEditText.setVisibility(GONE);
                }
                if (requestFocus()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(StartGameView.this, 0);
                        normalizedX = posY;
                        StartGameView.this.keyboardScale = keyboardScale;
                    }
                }
            }
        });
    }

    /**
     * The field is lifted 6 dp above the bottom and the render lifted by twice that plus the field
     * height; with density 3 and a field height of 105 the field moves up 18 and the render 141.
     * The optional text prefills the field.
     */
    private void showKeyboardWithText(final float posY, final float keyboardScale, @Nullable final String text) {
        runOnViewThread(new Runnable() {
            @Override
            public void run() {
                if (keyboardShowing) {
                    hideKeyboard();
                }
                if (inputEditText != null) {
                    inputEditText.setVisibility(VISIBLE);
                    inputEditText.setFocusable(true);
                    inputEditText.setFocusableInTouchMode(true);
                    if (inputEditText.requestFocus()) {
                        InputMethodManager inputMethodManager = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(inputEditText, 0);
                            float offsetY = density * 6.0f;
                            inputEditText.setTranslationY(-offsetY);
                            getRender().setTranslationY(-(offsetY * 2.0f + inputEditText.getHeight()));
                            if (text != null) {
                                inputEditText.setText(text);
                            }
                            normalizedX = posY;
                            StartGameView.this.keyboardScale = keyboardScale;
                        }
                    }
                }
            }
        });
    }

    /**
     * The field is cleared on every show; its keys and commits arrive through the onStartEdit
     * callbacks instead of onEditorAction alone.
     */
    private void showSonyKeyboard(final float posY, final float keyboardScale) {
        runOnViewThread(new Runnable() {
            @Override
            public void run() {
                if (keyboardShowing) {
                    hideKeyboard();
                }
                if (sonyInput != null) {
                    sonyInput.setVisibility(VISIBLE);
                    sonyInput.setFocusable(true);
                    sonyInput.setFocusableInTouchMode(true);
                    if (sonyInput.requestFocus()) {
                        InputMethodManager inputMethodManager = (InputMethodManager) sonyInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(sonyInput, 0);
                            sonyInput.clearText();
                            normalizedX = posY;
                            StartGameView.this.keyboardScale = keyboardScale;
                        }
                    }
                }
            }
        });
    }

    /**
     * Bounds are inclusive and the lower bound is checked first.
     */
    private float clampFloat(float value, float lowerBound, float upperBound) {
        if (value < lowerBound) {
            return lowerBound;
        }
        if (value > upperBound) {
            return upperBound;
        }
        return value;
    }

    private int clampInt(int value, int lowerBound, int upperBound) {
        if (value < lowerBound) {
            return lowerBound;
        }
        if (value > upperBound) {
            return upperBound;
        }
        return value;
    }

    /**
     * Forwards committed text and key events to the game, then still calls BaseInputConnection's
     * default handling.
     */
    public class GameInputConnection extends BaseInputConnection {
        public GameInputConnection(View targetView, boolean fullEditor) {
            super(targetView, fullEditor);
        }

        public boolean commitText(CharSequence text, int newCursorPosition) {
            Logger.ignore("StartGameView commitText " + text + " pos " + newCursorPosition);
            StartEventLooper.sendStartSoftInputCommitText(text.toString());
            return super.commitText(text, newCursorPosition);
        }

        public boolean sendKeyEvent(KeyEvent event) {
            Logger.ignore("StartGameView sendKeyEvent " + event);
            // Only down and up actions are forwarded; any other action goes to the default
            // handling alone.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                StartEventLooper.sendStartKeyboardKey(event.getKeyCode(), true);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                StartEventLooper.sendStartKeyboardKey(event.getKeyCode(), false);
            }
            return super.sendKeyEvent(event);
        }
    }

    /**
     * Static helpers that read or write this view's fields and call its private methods; each
     * setter returns the value it stored.
     */
    public static int getScaledWidth(StartGameView view) {
        return view.scaledWidth;
    }

    public static int getScaledHeight(StartGameView view) {
        return view.scaledHeight;
    }

    public static boolean isKeyboardShown(StartGameView view) {
        return view.keyboardShowing;
    }

    public static EditText getInputEditText(StartGameView view) {
        return view.inputEditText;
    }

    public static float getDensity(StartGameView view) {
        return view.density;
    }

    public static SonyEditText getSonyInput(StartGameView view) {
        return view.sonyInput;
    }

    public static int setScaledWidth(StartGameView view, int scaledWidth) {
        view.scaledWidth = scaledWidth;
        return scaledWidth;
    }

    public static int setScaledHeight(StartGameView view, int scaledHeight) {
        view.scaledHeight = scaledHeight;
        return scaledHeight;
    }

    public static boolean isPendingCursorReset(StartGameView view) {
        return view.pendingCursorReset;
    }

    public static boolean setPendingCursorReset(StartGameView view, boolean pendingCursorReset) {
        view.pendingCursorReset = pendingCursorReset;
        return pendingCursorReset;
    }

    /**
     * Used by syncViewSize for the one-time cursor reset.
     */
    public static void setCursorPositionOf(StartGameView view, int x, int y) {
        view.setCursorPosition(x, y);
    }

    /**
     * Used by setCursorPosition to keep margins inside the scaled size.
     */
    public static int clampIntOf(StartGameView view, int value, int lowerBound, int upperBound) {
        return view.clampInt(value, lowerBound, upperBound);
    }

    public static boolean setCursorEnabled(StartGameView view, boolean cursorEnabled) {
        view.cursorEnabled = cursorEnabled;
        return cursorEnabled;
    }

    public static ImageView getCursorView(StartGameView view) {
        return view.cursorView;
    }

    public static boolean isPinnedCursor(StartGameView view) {
        return view.pinnedCursor;
    }

    public static boolean isCursorEnabled(StartGameView view) {
        return view.cursorEnabled;
    }

    public static void callRefreshCursorVisibility(StartGameView view) {
        view.refreshCursorVisibility();
    }

    public static boolean callShouldShowCursor(StartGameView view) {
        return view.shouldShowCursor();
    }

    public static float setNormalizedX(StartGameView view, float normalizedX) {
        view.normalizedX = normalizedX;
        return normalizedX;
    }

    public static float setKeyboardScale(StartGameView view, float keyboardScale) {
        view.keyboardScale = keyboardScale;
        return keyboardScale;
    }

    public static boolean setPinnedCursor(StartGameView view, boolean pinnedCursor) {
        view.pinnedCursor = pinnedCursor;
        return pinnedCursor;
    }

    /**
     * Sets the zoom flag and the zoom type together.
     */
    public void enableZoom(boolean enable, int zoomType) {
        zoomEnabled = enable;
        this.zoomType = zoomType;
    }

    /**
     * defaultText is used only on the non-sonyDevice path; showSonyKeyboard clears its field
     * instead.
     */
    public void showKeyboard(float posY, float keyboardScale, @Nullable String defaultText) {
        if (sonyDevice) {
            showSonyKeyboard(posY, keyboardScale);
        } else {
            showKeyboardWithText(posY, keyboardScale, defaultText);
        }
    }
}
