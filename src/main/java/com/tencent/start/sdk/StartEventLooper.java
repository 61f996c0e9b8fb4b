/*
 * Routes Android input to the streaming session. Keyboard keys are translated through
 * KeyboardMessageTransfer before they reach StartNativeManager. Mouse, wheel and gamepad events go
 * straight to native calls, while cursor, soft-input and zoom settings are handed to the
 * StartSdkManager singleton. Committed soft-keyboard text is packed by encodeCodePoints into four
 * bytes per code point and then sent in one of two ways, chosen by the shared static gameId, which
 * must be assigned before any text is committed.
 */
package com.tencent.start.sdk;

import android.graphics.drawable.Drawable;

import com.tencent.start.sdk.game.StartSdkManager;
import com.tencent.start.sdk.jni.StartNativeManager;
import com.tencent.start.sdk.keymap.KeyboardMessageTransfer;
import com.tencent.start.sdk.input.KeyCodes;
import com.tencent.start.sdk.logging.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Every member is static, so all callers share the single gameId field, which is the only mutable
 * state here.
 */
public class StartEventLooper {

    // Games that receive committed text directly
    public static final String GAME_ID_DIRECT_TEXT_A = "200002";
    public static final String GAME_ID_DIRECT_TEXT_B = "200001";
    // Game that also needs a key tap after committed text
    public static final String GAME_ID_KEY_TAP = "600013";

    /**
     * Read by sendStartSoftInputCommitText, which calls equals on this field itself, so it must be
     * non-null before any text is committed.
     */
    public static String gameId;


    //-----------------------------------------------------------
    // 发送键盘信息
    //-----------------------------------------------------------
    public static void sendStartKeyboardKey(int androidKeyCode, int metaState, boolean isDown) {
        // translateKeyCode fills both slots, and they become the first two native arguments; when
        // it returns false the key is dropped and nothing is sent.
        int[] nativeCodes = {0, 0};
        if(KeyboardMessageTransfer.translateKeyCode(androidKeyCode, metaState, nativeCodes)) {
            // Android metaState bits are converted to the native modifier form here; the
            // untranslated metaState is passed only to translateKeyCode.
            int nativeMetaState = KeyboardMessageTransfer.getModifierState(metaState);
            StartNativeManager.nativeSendStartKeyboardKeyEvent(nativeCodes[0], nativeCodes[1], isDown, nativeMetaState);
        }
    }

    /**
     * Modifier-free variant: translation sees metaState 0 and the native event carries modifier
     * state 0, so a held Shift is not reflected.
     */
    public static void sendStartKeyboardKey(int androidKeyCode, boolean isDown) {
        int[] nativeCodes = {0, 0};
        if(KeyboardMessageTransfer.translateKeyCode(androidKeyCode, 0, nativeCodes)) {
            StartNativeManager.nativeSendStartKeyboardKeyEvent(nativeCodes[0], nativeCodes[1], isDown, 0);
        }
    }

    //-----------------------------------------------------------
    // 发送鼠标信息
    //-----------------------------------------------------------

    public static void sendWheelEvent(float dist) {
        // Each immediate mouse and wheel call passes false as the last native flag, and its
        // sendDelayed counterpart passes true; the two are otherwise identical.
        StartNativeManager.nativeSendStartMouseWheelEvent(dist, false);
    }

    public static void sendDelayedWheelEvent(float dist) {
        StartNativeManager.nativeSendStartMouseWheelEvent(dist, true);
    }

    public static void sendStartMouseMoveDelta(int x, int y) {
        StartNativeManager.nativeSendStartMouseMoveDelta(x, y, false);
    }
    public static void sendDelayedStartMouseMoveDelta(int x, int y) {
        StartNativeManager.nativeSendStartMouseMoveDelta(x, y, true);
    }

    public static void sendStartMouseMove(int x, int y) {
        StartNativeManager.nativeSendStartMouseMoveEvent(x, y, false);
    }

    public static void sendDelayedStartMouseMove(int x, int y) {
        StartNativeManager.nativeSendStartMouseMoveEvent(x, y, true);
    }

    public static void setCustomCursorImage(Drawable drawable) {
        StartSdkManager.getInstance().setCustomCursorImage(drawable);
    }

    public static void setCursorImageSize(int width, int height) {
        StartSdkManager.getInstance().setCursorImageSize(width, height);
    }

    public static void setAlwaysShowCursor(boolean isShow) {
        StartSdkManager.getInstance().setAlwaysShowCursor(isShow);
    }

    public static void setClickMoveEnabled(boolean isEnabled) {
        StartSdkManager.getInstance().setClickMoveEnabled(isEnabled);
    }

    public static void sendMouseKey(int x, int y, int androidKeyCode, boolean isDown) {
        // The native signature puts isDown between x and y, so its argument order differs from
        // this method's parameter order.
        StartNativeManager.nativeSendStartMouseKeyEvent(x, isDown, y, androidKeyCode, false);
    }

    public static void sendDelayedMouseKey(int x, int y, int androidKeyCode, boolean isDown) {
        StartNativeManager.nativeSendStartMouseKeyEvent(x, isDown, y, androidKeyCode, true);
    }

    public static void requestSoftInput(boolean visible) {
        StartSdkManager.getInstance().setInputEnabled(visible);
    }

    public static void signalTouchAsLeftClick(boolean singleClick) {
        StartSdkManager.getInstance().signalTouchAsLeftClick(singleClick);
    }

    public static void signalViewZoom(boolean zoom) {
        StartSdkManager.getInstance().signalViewZoom(zoom);
    }

    public static void sendStartSoftInputCommitText(String string) {
        byte[] sbuff = encodeCodePoints(string);
        // For "200002" or "200001" the text goes out with flag true and nothing else; any other id
        // gets flag false, and "600013" also gets a commit key tap.
        if(gameId.equals(GAME_ID_DIRECT_TEXT_A) || gameId.equals(GAME_ID_DIRECT_TEXT_B)) {
            StartNativeManager.nativeSendStartInputTextMessage(sbuff, sbuff.length, true);
        } else {
            StartNativeManager.nativeSendStartInputTextMessage(sbuff, sbuff.length, false);
            if(gameId.equals(GAME_ID_KEY_TAP)) {
                // Press then release, so the game sees one complete tap right after the text
                // arrives.
                StartNativeManager.nativeSendStartKeyboardKeyEvent(KeyCodes.COMMIT_KEY_CODE, KeyCodes.COMMIT_SCAN_CODE, true, 0);
                StartNativeManager.nativeSendStartKeyboardKeyEvent(KeyCodes.COMMIT_KEY_CODE, KeyCodes.COMMIT_SCAN_CODE, false, 0);
            }
        }
    }

    //-----------------------------------------------------------
    // 发送手柄信息
    //-----------------------------------------------------------

    public static void setStartGamepadMaxCount(int count) {
        Logger.debug("StartEventLooper setStartGamepadMaxCount = " + count);
        StartNativeManager.nativeSetStartGamepadMaxCount(count);
    }

    // 发送手柄事件
    public static void sendStartGamepadButton(String gamepadInfo, int index, boolean isDown) {
        Logger.ignore("StartEventLooper sendStartGamepadButton (" + gamepadInfo + ", " + index + ", " + isDown + ")");
        StartNativeManager.nativeSendStartGamepadKeyEvent(gamepadInfo, index, isDown);
    }

    // 发送摇杆方向事件
    public static void sendStartGamepadDirection(String gamepadInfo, boolean up, boolean down, boolean left, boolean right) {
        Logger.ignore("StartEventLooper sendStartGamepadDirection (" + gamepadInfo + ", " + up + ", " + down + ", " + left + ", " + right + ")");
        StartNativeManager.nativeSendStartGamepadDirectionEvent(gamepadInfo, up, down, left, right);
    }

    // 发送摇杆位移事件
    public static void sendStartGamepadAxis(String gamepadInfo, int index, float x, float y) {
        // The Y sign is flipped before both the log and the native call, so a stick reading of
        // 0.75 arrives as -0.75.
        y = -y;
        Logger.ignore("StartEventLooper sendStartGamepadAxis (" + gamepadInfo + ", " + index + ", " + x + ", " + y + ")");
        StartNativeManager.nativeSendStartGamepadAxisEvent(gamepadInfo, index, x, y);
    }

    // 发送扳机键按压事件
    public static void sendStartGamepadTriggerButton(String gamepadInfo, int index, float value) {
        Logger.ignore("StartEventLooper sendStartGamepadTriggerButton (" + gamepadInfo + ", " + index + ", " + value + ")");
        StartNativeManager.nativeSendStartGamepadTriggerEvent(gamepadInfo, index, value);
    }

    // 发送手柄连接和断开事件
    public static void sendStartGamePadInOut(String gamepadId, String gamepadInfo, boolean connected) {
        Logger.debug("StartEventLooper sendStartGamePadInOut " + gamepadId + (connected ? " in" : " out") + " info: " + gamepadInfo);
        StartNativeManager.nativeSendStartGamepadInOutEvent(gamepadId, connected, gamepadInfo);
    }

    // Writes each code point as four little-endian bytes, at most 1024 bytes in total
    public static byte[] encodeCodePoints(String androidString) {
        // Each pass writes exactly four bytes, and 1024 is a multiple of four, so remaining() is
        // always 0 or at least 4 when the loop tests it and put never overflows. At most 256 code
        // points are kept, and later ones are dropped.
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        int codePoint;
        // Stepping by charCount consumes a surrogate pair as one code point: "A" yields 0x41 0x00
        // 0x00 0x00, and U+1F600 (string length 2) yields 0x00 0xF6 0x01 0x00.
        for (int i = 0; i < androidString.length() && buffer.remaining() > 0; i += Character.charCount(codePoint)) {
            codePoint = androidString.codePointAt(i);
            buffer.put((byte) (codePoint & 0xff));
            buffer.put((byte) ((codePoint >> 8) & 0xff));
            buffer.put((byte) ((codePoint >> 16) & 0xff));
            buffer.put((byte) ((codePoint >> 24) & 0xff));
        }
        // position() equals the number of bytes written, so an empty string gives a zero-length
        // array; rewind returns to offset 0 so only the filled part is copied.
        byte[] data = new byte[buffer.position()];
        ((Buffer) buffer).rewind();
        buffer.get(data, 0, data.length);
        return data;
    }
}
