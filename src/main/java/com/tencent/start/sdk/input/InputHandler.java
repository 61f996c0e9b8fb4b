/*
 * Base handler holding the game view and an optional interceptor for subclasses. By default keys
 * report handled (true) and motion events unhandled (false), so a subclass that overrides neither
 * consumes keys silently and leaves motion events unclaimed.
 */
package com.tencent.start.sdk.input;

import android.view.InputEvent;

import com.tencent.start.sdk.StartEventInterceptor;
import com.tencent.start.sdk.StartGameView;

public class InputHandler {
    public StartGameView gameView;
    public StartEventInterceptor interceptor;

    public void setInterceptor(StartEventInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public enum DeviceChangeType{
        INPUT_DEVICE_ADD,
        INPUT_DEVICE_REMOVE,
        INPUT_DEVICE_CHANGE
    }

    public InputHandler() {
    }

    public InputHandler(StartGameView gameView) {
        this.gameView = gameView;
    }

    public boolean dispatchKey(int keyCode, InputEvent event, boolean pressed) {
        return true;
    }

    public boolean dispatchEvent(InputEvent event) {
        return false;
    }

}
