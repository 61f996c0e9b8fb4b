/*
 * Turns mouse motion events into remote mouse input. Moves and vertical wheel steps go through the
 * game view, and button changes go through handleButtons. handleButtons compares each Android
 * button bit with buttonState, the bitmask of buttons last reported as pressed, so each press and
 * release is sent once.
 */
package com.tencent.start.sdk.input;

import android.view.InputEvent;
import android.view.MotionEvent;

import com.tencent.start.sdk.StartEventLooper;
import com.tencent.start.sdk.StartGameView;

public class MouseHandler extends InputHandler {
    public int buttonState = 0;

    public MouseHandler(StartGameView gameView) {
        super(gameView);
    }

    public void handleButtons(MotionEvent event) {
        int btnState = event.getButtonState();
        updateButton(btnState, MotionEvent.BUTTON_PRIMARY, 1, event);
        // Back is read as mouse button 2 only when the secondary bit did not change in this event;
        // bit 128 serves the same way for button 3.
        if(!updateButton(btnState, MotionEvent.BUTTON_SECONDARY, 2, event)) {
            updateButton(btnState, MotionEvent.BUTTON_BACK, 2, event);
        }
        if(!updateButton(btnState, MotionEvent.BUTTON_TERTIARY, 3, event)) {
            updateButton(btnState, 128, 3, event);
        }
    }

    public boolean updateButton(int btnSt, int keyCode, int mouseButton, MotionEvent event) {
        int flag = btnSt & keyCode;
        // Only a bit that differs from the stored state sends anything. With buttonState 0 and
        // BUTTON_PRIMARY set, a press of button 1 is sent and the bit is stored; a repeat with the
        // same state sends nothing and returns false.
        if (flag != (buttonState & keyCode)) {
            if (flag == keyCode) {
                StartEventLooper.sendMouseKey(mouseButton, (int)event.getX(), (int)event.getY(), true);
                buttonState |= keyCode;
            } else {
                StartEventLooper.sendMouseKey(mouseButton, (int)event.getX(), (int)event.getY(), false);
                buttonState &= ~keyCode;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchEvent(InputEvent event) {
        MotionEvent motionEvent = (MotionEvent)event;
        int toolType = motionEvent.getToolType(0);
        // Pointers that are not a mouse return false here, leaving the event unhandled.
        if(MotionEvent.TOOL_TYPE_MOUSE != toolType) return false;
        if(motionEvent.getAction() == MotionEvent.ACTION_BUTTON_PRESS || motionEvent.getAction() == MotionEvent.ACTION_BUTTON_RELEASE) {
            handleButtons(motionEvent);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_MOVE || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // Buttons are also checked on moves, so a change first seen during a drag still sends
            // its press or release.
            handleButtons(motionEvent);
            int x = Math.round(motionEvent.getX());
            int y = Math.round(motionEvent.getY());
            gameView.sendStartMouseMove(x, y);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_SCROLL) {
            float scrollY = motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL);
            gameView.sendStartMouseWheel(scrollY);
        }
        return true;
    }

}
