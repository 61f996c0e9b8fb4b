/*
 * Turns gamepad input into StartEventLooper calls keyed by the device descriptor: motion events
 * carry stick, trigger and hat axes, and key events carry buttons mapped through GamepadButtonMap.
 * Both methods let an installed interceptor take the event first, and otherwise report it as
 * handled even when nothing is sent.
 */
package com.tencent.start.sdk.input;

import android.view.InputDevice;
import android.view.InputEvent;
import android.view.MotionEvent;

import com.tencent.start.sdk.StartEventLooper;
import com.tencent.start.sdk.keymap.GamepadButtonMap;

public class GamepadHandler extends InputHandler {

    @Override
    public boolean dispatchEvent(InputEvent event) {
        if (interceptor != null && interceptor.onInterceptEvent(event)) return true;
        // The cast requires that only motion events reach this method; any other InputEvent throws
        // ClassCastException.
        MotionEvent motionEvent = (MotionEvent) event;
        // getDevice returns null for an unknown device id; then nothing is sent, but the event
        // still counts as handled.
        InputDevice device = InputDevice.getDevice(event.getDeviceId());
        if(device != null) {
            boolean analog = (motionEvent.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
            // Stick and trigger values go out only for joystick-sourced moves, the left stick
            // under index 16 and the right stick, read from the Z and RZ axes, under 17.
            if(analog && motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                float stickLX = motionEvent.getAxisValue(MotionEvent.AXIS_X);
                float stickLY = motionEvent.getAxisValue(MotionEvent.AXIS_Y);
                StartEventLooper.sendStartGamepadAxis(device.getDescriptor(), 16,stickLX, stickLY);
                float stickRX = motionEvent.getAxisValue(MotionEvent.AXIS_Z);
                float stickRY = motionEvent.getAxisValue(MotionEvent.AXIS_RZ);
                StartEventLooper.sendStartGamepadAxis(device.getDescriptor(), 17,stickRX, stickRY);
                // getAxisValue gives 0 for an axis the device lacks, so summing lets either axis
                // carry the trigger: 0.7 reported only on AXIS_BRAKE still sends 0.7.
                float lt = motionEvent.getAxisValue(MotionEvent.AXIS_LTRIGGER) + motionEvent.getAxisValue(MotionEvent.AXIS_BRAKE);
                StartEventLooper.sendStartGamepadTriggerButton(device.getDescriptor(),18,lt);
                float rt = motionEvent.getAxisValue(MotionEvent.AXIS_RTRIGGER) + motionEvent.getAxisValue(MotionEvent.AXIS_GAS);
                StartEventLooper.sendStartGamepadTriggerButton(device.getDescriptor(),19,rt);
            }
            if((motionEvent.getSource() & InputDevice.SOURCE_DPAD) != InputDevice.SOURCE_DPAD) {
                float padX = motionEvent.getAxisValue(MotionEvent.AXIS_HAT_X);
                float padY = motionEvent.getAxisValue(MotionEvent.AXIS_HAT_Y);
                // A flag is set only for an exact -1 or 1 (padY -1, padY 1, padX -1, padX 1, in
                // that order), so a centred hat sends all four false.
                StartEventLooper.sendStartGamepadDirection(device.getDescriptor(), Float.compare(padY, -1.0f) == 0,
                        Float.compare(padY, 1.0f) == 0,
                        Float.compare(padX, -1.0f) == 0,
                        Float.compare(padX, 1.0f) == 0);
            }
        }
        return true;
    }

    @Override
    public boolean dispatchKey(int keyCode, InputEvent event, boolean pressed) {
        if (interceptor != null && interceptor.onInterceptEvent(keyCode, event, pressed)) return true;
        InputDevice device = InputDevice.getDevice(event.getDeviceId());
        if (device != null) {
            // Key codes with no gamepad button come back as -1 and are dropped.
            int gpButtonIndex = GamepadButtonMap.getButtonIndex(keyCode);
            if(gpButtonIndex != -1) {
                StartEventLooper.sendStartGamepadButton(device.getDescriptor(), gpButtonIndex, pressed);
            }
        }
        return true;
    }

}
