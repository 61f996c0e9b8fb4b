/*
 * Forwards each key code and its pressed state unchanged to StartEventLooper, then returns the
 * base result, which is true.
 */
package com.tencent.start.sdk.input;

import android.view.InputEvent;

import com.tencent.start.sdk.StartEventLooper;

public class KeyboardHandler extends InputHandler {

    @Override
    public boolean dispatchKey(int keyCode, InputEvent event, boolean pressed) {
        StartEventLooper.sendStartKeyboardKey(keyCode, pressed);
        return super.dispatchKey(keyCode, event, pressed);
    }

}
