/*
 * Maps Android gamepad key codes to fixed button indices: A, B, X and Y to 0–3, L1 and R1 to 4–5,
 * Select and Start to 6–7, and the thumb buttons to 8–9.
 */
package com.tencent.start.sdk.keymap;

import android.util.SparseIntArray;
import android.view.KeyEvent;

public class GamepadButtonMap {

    public static SparseIntArray buttonIndexMap = new SparseIntArray() { {
        put(KeyEvent.KEYCODE_BUTTON_A, 0);
        put(KeyEvent.KEYCODE_BUTTON_B, 1);
        put(KeyEvent.KEYCODE_BUTTON_X, 2);
        put(KeyEvent.KEYCODE_BUTTON_Y, 3);

        put(KeyEvent.KEYCODE_BUTTON_THUMBL, 8);
        put(KeyEvent.KEYCODE_BUTTON_THUMBR, 9);

        put(KeyEvent.KEYCODE_BUTTON_L1, 4);
        put(KeyEvent.KEYCODE_BUTTON_R1, 5);

        put(KeyEvent.KEYCODE_BUTTON_SELECT, 6);
        put(KeyEvent.KEYCODE_BUTTON_START, 7);
    } };

    /**
     * Any other key code, such as a D-pad or trigger code, gets -1.
     */
    public static int getButtonIndex(int keyCode) {
        return buttonIndexMap.get(keyCode, -1);
    }

}
