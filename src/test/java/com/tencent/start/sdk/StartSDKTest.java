/*
 * Checks StartSDK through its callbacks. Each callback is recorded as a string in a blocking
 * queue, and the test thread takes them one at a time with a timeout. Every test begins with
 * init() and its init callback and ends with unInit(). One test checks the hardware check's result
 * and the codec setting it leaves behind. The other checks that a key press reaches the native
 * log.
 */
package com.tencent.start.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class StartSDKTest {
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    /** Records every callback as "name:args". */
    private class Recorder implements CGInitResultListener, CGBlackListListener {
        public void onSuccess() { events.add("init"); }
        public void onError(int module, int code, int sub) { events.add("error:" + module + "," + code + "," + sub); }
        public void onSuccess(int codec, int result, String msg) { events.add("decoder:" + codec + "," + result); }
    }

    private final Recorder recorder = new Recorder();

    /**
     * An empty wait becomes "timeout", so it fails as a mismatch with the expected name rather
     * than as a null.
     */
    private String next() throws InterruptedException {
        String e = events.poll(5, TimeUnit.SECONDS);
        return e == null ? "timeout" : e;
    }

    @Before
    public void init() throws InterruptedException {
        StartSDK.init(RuntimeEnvironment.getApplication(), 1, recorder);
        assertEquals("init", next());
    }

    @After
    public void unInit() {
        StartSDK.unInit();
    }

    @Test
    public void hardwareCheckDecodesTheBundledStream() throws InterruptedException {
        StartSDK.checkHardwareSupported(recorder);
        // The callback reports codec 2 with result 0, and the SDK settings are then expected to
        // hold the same codec under game/video_codec.
        assertEquals("decoder:2,0", next());
        assertEquals("2", new StartCGSettings().getExtra("game", "video_codec"));
    }

    @Test
    public void keyboardInputReachesTheEngine() {
        // Android's KEYCODE_A is 29, yet the native log line must read key=0x41, so the key code
        // is expected to be translated before it reaches the engine.
        StartEventLooper.sendStartKeyboardKey(KeyEvent.KEYCODE_A, true);
        boolean logged = false;
        // Any one matching line under the StartNative tag is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartNative")) {
            logged |= item.msg.equals("input keyboard key=0x41 location=0 down=1 modifiers=0");
        }
        assertTrue(logged);
    }
}
