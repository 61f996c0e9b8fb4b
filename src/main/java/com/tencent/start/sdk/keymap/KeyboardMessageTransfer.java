/*
 * Translates Android key codes into KeyCodes values, each paired with a key location.
 * translateKeyCode searches four static tables in a fixed order: general keys, left-hand
 * modifiers, right-hand modifiers, and numpad operators with numpad Enter. Each table is tied to a
 * location constant that is reported along with the code. Numpad digits and the dot are translated
 * only when num lock is on in metaState. getModifierState separately turns the lock bits into a
 * KeyCodes state mask. Results come back through a two-element array supplied by the caller, and a
 * false return means the key has no translation.
 */
package com.tencent.start.sdk.keymap;

import android.util.SparseIntArray;
import android.view.KeyEvent;

import com.tencent.start.sdk.input.KeyCodes;
import com.tencent.start.sdk.logging.Logger;

public class KeyboardMessageTransfer {
    /**
     * Keys reported with LOCATION_STANDARD, including the arrows taken from the D-pad codes.
     */
    public static SparseIntArray keyMap = new SparseIntArray() {
        {
            put(KeyEvent.KEYCODE_A, KeyCodes.KEY_A);
            put(KeyEvent.KEYCODE_B, KeyCodes.KEY_B);
            put(KeyEvent.KEYCODE_C, KeyCodes.KEY_C);
            put(KeyEvent.KEYCODE_D, KeyCodes.KEY_D);
            put(KeyEvent.KEYCODE_E, KeyCodes.KEY_E);
            put(KeyEvent.KEYCODE_F, KeyCodes.KEY_F);
            put(KeyEvent.KEYCODE_G, KeyCodes.KEY_G);
            put(KeyEvent.KEYCODE_H, KeyCodes.KEY_H);
            put(KeyEvent.KEYCODE_I, KeyCodes.KEY_I);
            put(KeyEvent.KEYCODE_J, KeyCodes.KEY_J);
            put(KeyEvent.KEYCODE_K, KeyCodes.KEY_K);
            put(KeyEvent.KEYCODE_L, KeyCodes.KEY_L);
            put(KeyEvent.KEYCODE_M, KeyCodes.KEY_M);
            put(KeyEvent.KEYCODE_N, KeyCodes.KEY_N);
            put(KeyEvent.KEYCODE_O, KeyCodes.KEY_O);
            put(KeyEvent.KEYCODE_P, KeyCodes.KEY_P);
            put(KeyEvent.KEYCODE_Q, KeyCodes.KEY_Q);
            put(KeyEvent.KEYCODE_R, KeyCodes.KEY_R);
            put(KeyEvent.KEYCODE_S, KeyCodes.KEY_S);
            put(KeyEvent.KEYCODE_T, KeyCodes.KEY_T);
            put(KeyEvent.KEYCODE_U, KeyCodes.KEY_U);
            put(KeyEvent.KEYCODE_V, KeyCodes.KEY_V);
            put(KeyEvent.KEYCODE_W, KeyCodes.KEY_W);
            put(KeyEvent.KEYCODE_X, KeyCodes.KEY_X);
            put(KeyEvent.KEYCODE_Y, KeyCodes.KEY_Y);
            put(KeyEvent.KEYCODE_Z, KeyCodes.KEY_Z);
            put(KeyEvent.KEYCODE_0, KeyCodes.KEY_0);
            put(KeyEvent.KEYCODE_1, KeyCodes.KEY_1);
            put(KeyEvent.KEYCODE_2, KeyCodes.KEY_2);
            put(KeyEvent.KEYCODE_3, KeyCodes.KEY_3);
            put(KeyEvent.KEYCODE_4, KeyCodes.KEY_4);
            put(KeyEvent.KEYCODE_5, KeyCodes.KEY_5);
            put(KeyEvent.KEYCODE_6, KeyCodes.KEY_6);
            put(KeyEvent.KEYCODE_7, KeyCodes.KEY_7);
            put(KeyEvent.KEYCODE_8, KeyCodes.KEY_8);
            put(KeyEvent.KEYCODE_9, KeyCodes.KEY_9);
            put(KeyEvent.KEYCODE_F1, KeyCodes.KEY_F1);
            put(KeyEvent.KEYCODE_F2, KeyCodes.KEY_F2);
            put(KeyEvent.KEYCODE_F3, KeyCodes.KEY_F3);
            put(KeyEvent.KEYCODE_F4, KeyCodes.KEY_F4);
            put(KeyEvent.KEYCODE_F5, KeyCodes.KEY_F5);
            put(KeyEvent.KEYCODE_F6, KeyCodes.KEY_F6);
            put(KeyEvent.KEYCODE_F7, KeyCodes.KEY_F7);
            put(KeyEvent.KEYCODE_F8, KeyCodes.KEY_F8);
            put(KeyEvent.KEYCODE_F9, KeyCodes.KEY_F9);
            put(KeyEvent.KEYCODE_F10, KeyCodes.KEY_F10);
            put(KeyEvent.KEYCODE_F11, KeyCodes.KEY_F11);
            put(KeyEvent.KEYCODE_F12, KeyCodes.KEY_F12);

            // other keys
            put(KeyEvent.KEYCODE_ESCAPE, KeyCodes.KEY_ESCAPE);
            put(KeyEvent.KEYCODE_SCROLL_LOCK, KeyCodes.KEY_SCROLL_LOCK);
            put(KeyEvent.KEYCODE_BREAK, KeyCodes.KEY_PAUSE);
            put(KeyEvent.KEYCODE_GRAVE, KeyCodes.KEY_GRAVE);
            put(KeyEvent.KEYCODE_MINUS, KeyCodes.KEY_MINUS);
            put(KeyEvent.KEYCODE_EQUALS, KeyCodes.KEY_EQUALS);
            // Android's DEL is the backspace key, and FORWARD_DEL is the delete key.
            put(KeyEvent.KEYCODE_DEL, KeyCodes.KEY_BACKSPACE);
            put(KeyEvent.KEYCODE_INSERT, KeyCodes.KEY_INSERT);
            put(KeyEvent.KEYCODE_MOVE_HOME, KeyCodes.KEY_HOME);
            put(KeyEvent.KEYCODE_PAGE_UP, KeyCodes.KEY_PAGE_UP);
            put(KeyEvent.KEYCODE_FORWARD_DEL, KeyCodes.KEY_DELETE);
            put(KeyEvent.KEYCODE_MOVE_END, KeyCodes.KEY_END);
            put(KeyEvent.KEYCODE_PAGE_DOWN, KeyCodes.KEY_PAGE_DOWN);
            put(KeyEvent.KEYCODE_DPAD_UP, KeyCodes.KEY_UP);
            put(KeyEvent.KEYCODE_DPAD_DOWN, KeyCodes.KEY_DOWN);
            put(KeyEvent.KEYCODE_DPAD_LEFT, KeyCodes.KEY_LEFT);
            put(KeyEvent.KEYCODE_DPAD_RIGHT, KeyCodes.KEY_RIGHT);
            put(KeyEvent.KEYCODE_TAB, KeyCodes.KEY_TAB);
            put(KeyEvent.KEYCODE_CAPS_LOCK, KeyCodes.KEY_CAPS_LOCK);
            put(KeyEvent.KEYCODE_SEMICOLON, KeyCodes.KEY_SEMICOLON);
            put(KeyEvent.KEYCODE_APOSTROPHE, KeyCodes.KEY_APOSTROPHE);
            put(KeyEvent.KEYCODE_BACKSLASH, KeyCodes.KEY_BACKSLASH);
            put(KeyEvent.KEYCODE_COMMA, KeyCodes.KEY_COMMA);
            put(KeyEvent.KEYCODE_PERIOD, KeyCodes.KEY_PERIOD);
            put(KeyEvent.KEYCODE_SLASH, KeyCodes.KEY_SLASH);
            put(KeyEvent.KEYCODE_ENTER, KeyCodes.KEY_ENTER);
            put(KeyEvent.KEYCODE_SPACE, KeyCodes.KEY_SPACE);
            put(KeyEvent.KEYCODE_LEFT_BRACKET, KeyCodes.KEY_LEFT_BRACKET);
            put(KeyEvent.KEYCODE_RIGHT_BRACKET, KeyCodes.KEY_RIGHT_BRACKET);
            put(KeyEvent.KEYCODE_MENU, KeyCodes.KEY_MENU);
            put(KeyEvent.KEYCODE_NUM_LOCK, KeyCodes.KEY_NUM_LOCK);
        }
    };

    /**
     * Left Shift, Ctrl and Alt. Its index in translateKeyCode pairs it with LOCATION_LEFT.
     */
    public static SparseIntArray shiftKeyMap = new SparseIntArray() {{
        put(KeyEvent.KEYCODE_SHIFT_LEFT, KeyCodes.KEY_SHIFT);
        put(KeyEvent.KEYCODE_CTRL_LEFT, KeyCodes.KEY_CONTROL);
        put(KeyEvent.KEYCODE_ALT_LEFT, KeyCodes.KEY_ALT);

    }};

    /**
     * Right-hand Shift, Ctrl and Alt map to the same KeyCodes values as the left ones, so only
     * LOCATION_RIGHT tells the two sides apart.
     */
    public static SparseIntArray altKeyMap = new SparseIntArray() {{
        put(KeyEvent.KEYCODE_SHIFT_RIGHT, KeyCodes.KEY_SHIFT);
        put(KeyEvent.KEYCODE_CTRL_RIGHT, KeyCodes.KEY_CONTROL);
        put(KeyEvent.KEYCODE_ALT_RIGHT, KeyCodes.KEY_ALT);
    }};

    /**
     * Kept out of the maps array in translateKeyCode. It is consulted only after those tables miss
     * and only while num lock is on.
     */
    public static SparseIntArray numpadKeyMap = new SparseIntArray() {{
        put(KeyEvent.KEYCODE_NUMPAD_0, KeyCodes.KEY_NUMPAD_0);
        put(KeyEvent.KEYCODE_NUMPAD_1, KeyCodes.KEY_NUMPAD_1);
        put(KeyEvent.KEYCODE_NUMPAD_2, KeyCodes.KEY_NUMPAD_2);
        put(KeyEvent.KEYCODE_NUMPAD_3, KeyCodes.KEY_NUMPAD_3);
        put(KeyEvent.KEYCODE_NUMPAD_4, KeyCodes.KEY_NUMPAD_4);
        put(KeyEvent.KEYCODE_NUMPAD_5, KeyCodes.KEY_NUMPAD_5);
        put(KeyEvent.KEYCODE_NUMPAD_6, KeyCodes.KEY_NUMPAD_6);
        put(KeyEvent.KEYCODE_NUMPAD_7, KeyCodes.KEY_NUMPAD_7);
        put(KeyEvent.KEYCODE_NUMPAD_8, KeyCodes.KEY_NUMPAD_8);
        put(KeyEvent.KEYCODE_NUMPAD_9, KeyCodes.KEY_NUMPAD_9);

        put(KeyEvent.KEYCODE_NUMPAD_DOT, KeyCodes.KEY_NUMPAD_DECIMAL);
    }};

    /**
     * Numpad operators are translated whatever the num lock state is. Numpad Enter shares
     * KEY_ENTER with the main Enter key and differs only by LOCATION_NUMPAD.
     */
    public static SparseIntArray extraKeyMap = new SparseIntArray() {{
        put(KeyEvent.KEYCODE_NUMPAD_DIVIDE, KeyCodes.KEY_NUMPAD_DIVIDE);
        put(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, KeyCodes.KEY_NUMPAD_MULTIPLY);
        put(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, KeyCodes.KEY_NUMPAD_SUBTRACT);
        put(KeyEvent.KEYCODE_NUMPAD_ADD, KeyCodes.KEY_NUMPAD_ADD);

        put(KeyEvent.KEYCODE_NUMPAD_ENTER, KeyCodes.KEY_ENTER);
    }};

    /**
     * Each lock bit is tested on its own, and Shift, Ctrl and Alt bits in metaState are ignored.
     * For example, a metaState with caps lock and num lock on returns STATE_CAPS_LOCK |
     * STATE_NUM_LOCK.
     */
    public static int getModifierState(int metaState) {
        int modifiers = 0;
        // caps lock
        if ((metaState & KeyEvent.META_CAPS_LOCK_ON) == KeyEvent.META_CAPS_LOCK_ON) {
            modifiers |= KeyCodes.STATE_CAPS_LOCK;
        }
        // num lock
        if ((metaState & KeyEvent.META_NUM_LOCK_ON) == KeyEvent.META_NUM_LOCK_ON) {
            modifiers |= KeyCodes.STATE_NUM_LOCK;
        }
        // scroll lock
        if ((metaState & KeyEvent.META_SCROLL_LOCK_ON) == KeyEvent.META_SCROLL_LOCK_ON) {
            modifiers |= KeyCodes.STATE_SCROLL_LOCK;
        }
        return modifiers;
    }

    /**
     * keyInfo must hold at least two elements: index 0 gets the key code and index 1 the location.
     * The array is left untouched whenever false is returned.
     */
    public static boolean translateKeyCode(int androidKeyCode, int metaState, /*out*/int[] keyInfo) {
        // Back is rejected before any table lookup.
        if (androidKeyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        // maps and modifiers are parallel arrays: index i of one must match index i of the other.
        // A key found in an earlier table wins.
        final SparseIntArray[] maps =  {
                                keyMap,
                                shiftKeyMap,
                                altKeyMap,
                                extraKeyMap
                                        };
        final int[] modifiers = { KeyCodes.LOCATION_STANDARD, // 标准位置
                                  KeyCodes.LOCATION_LEFT, // 左侧
                                  KeyCodes.LOCATION_RIGHT, // 右侧
                                  KeyCodes.LOCATION_NUMPAD  // 小键盘
                                          };
        for (int i = 0; i < maps.length; ++i) {
            // -1 is the not-found value, so a KeyCodes value of -1 in a table would be read as
            // missing.
            int keyValue = maps[i].get(androidKeyCode, -1);
            if (keyValue != -1) {
                keyInfo[0] = keyValue;
                keyInfo[1] = modifiers[i];
                return true;
            }
        }

        // 小键盘数字键只在num lock开启时转换
        if ((metaState & KeyEvent.META_NUM_LOCK_ON) == KeyEvent.META_NUM_LOCK_ON) {
            int numKeyValue = numpadKeyMap.get(androidKeyCode, -1);
            if (numKeyValue != -1) {
                keyInfo[0] = numKeyValue;
                keyInfo[1] = KeyCodes.LOCATION_NUMPAD;
                return true;
            }
        }

        // Logged at info level every time an unmapped key is pressed.
        Logger.info("SystemKeyboardMessageTransfer Unable to translate androidKeyCode: " + androidKeyCode);
        return false;
    }
}
