/*
 * Routes Android input from StartGameView to touch, mouse, keyboard or gamepad handlers, chosen by
 * event source and key code. Motion events arrive through onGenericMotionEvent and onTouchEvent,
 * keys through onKeyEvent; the four setters pass interceptors on to the matching handler. The
 * dispatcher keeps no state beyond the four handlers built in its constructor.
 */
package com.tencent.start.sdk;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.start.sdk.input.GamepadHandler;
import com.tencent.start.sdk.input.InputHandler;
import com.tencent.start.sdk.input.KeyboardHandler;
import com.tencent.start.sdk.input.MouseHandler;
import com.tencent.start.sdk.input.TouchHandler;

public class StartEventDispatcher {
    public InputHandler touchHandler;
    public InputHandler mouseHandler;
    public InputHandler keyboardHandler;
    public InputHandler gamepadHandler;

    /**
     * Only the touch and mouse handlers receive the view; the keyboard and gamepad handlers are
     * built without it.
     */
    public StartEventDispatcher(StartGameView view) {
        touchHandler = new TouchHandler(view);
        mouseHandler = new MouseHandler(view);
        keyboardHandler = new KeyboardHandler();
        gamepadHandler = new GamepadHandler();
    }

    /**
     * The condition groups as (joystick and ACTION_MOVE) or dpad, since && binds tighter than ||,
     * so a dpad event reaches the gamepad handler with any action. Mouse needs an exact source
     * match, so a mouse event carrying extra source bits is not routed. Every event returns true,
     * routed or not.
     */
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        if (motionEvent.getSource() == InputDevice.SOURCE_MOUSE) {
            mouseHandler.dispatchEvent(motionEvent);
        } else if ((motionEvent.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                && motionEvent.getAction() == MotionEvent.ACTION_MOVE
                || (motionEvent.getSource() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) {
            gamepadHandler.dispatchEvent(motionEvent);
        }

        return true;
    }

    public void onKeyEvent(int keyCode, KeyEvent keyEvent, boolean isKeyDown){
        // Back key with these scan codes from a gamepad-keyboard source is treated as Select
        if (keyCode == KeyEvent.KEYCODE_BACK
                && keyEvent.getSource() == (InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_KEYBOARD)) {
            if (keyEvent.getScanCode() == 158 || keyEvent.getScanCode() == 314) {
                keyCode = KeyEvent.KEYCODE_BUTTON_SELECT;
            }
        }

        // Dpad keys go to the gamepad handler whatever their source, so arrow keys from a keyboard
        // land there too; the Select remap above makes a matched Back key count as a gamepad
        // button.
        if (KeyEvent.isGamepadButton(keyCode)
                            || keyCode == KeyEvent.KEYCODE_DPAD_UP
                            || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

            gamepadHandler.dispatchKey(keyCode, keyEvent, isKeyDown);
        } else if (keyEvent.getSource() == InputDevice.SOURCE_KEYBOARD) {
            keyboardHandler.dispatchKey(keyCode, keyEvent, isKeyDown);
        }

    }
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // A mouse drag arrives here and goes to the mouse handler. Other sources are ignored but
        // still reported as consumed.
        if (motionEvent.getSource() == InputDevice.SOURCE_TOUCHSCREEN) {
            touchHandler.dispatchEvent(motionEvent);
        } else if (motionEvent.getSource() == InputDevice.SOURCE_MOUSE) {
            mouseHandler.dispatchEvent(motionEvent);
        }

        return true;
    }

    /**
     * Each setter only forwards its interceptor to one handler; the dispatcher stores nothing
     * itself.
     */
    public void setGameControllerEventInterceptor(StartEventInterceptor interceptor) {
        gamepadHandler.setInterceptor(interceptor);
    }

    public void setKeyBoardEventInterceptor(StartEventInterceptor interceptor) {
        keyboardHandler.setInterceptor(interceptor);
    }

    public void setMouseEventInterceptor(StartEventInterceptor interceptor) {
        mouseHandler.setInterceptor(interceptor);
    }

    public void setTouchEventInterceptor(StartEventInterceptor interceptor) {
        touchHandler.setInterceptor(interceptor);
    }
}
