package com.tencent.start.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.view.KeyEvent;
import android.view.TextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    private class Recorder implements CGInitResultListener, CGAuthorizedResultListener, CGGameStatusListener,
            CGBlackListListener {
        public void onSuccess() { events.add("init"); }
        public void onSuccess(String userId, String token, int type, int openType) { events.add("auth:" + userId); }
        public void onError(int module, int code, int sub) { events.add("error:" + module + "," + code + "," + sub); }
        public void onGameStatus(int id, String msg) { events.add("status:" + id); }
        public void onSuccess(int codec, int result, String msg) { events.add("decoder:" + codec + "," + result); }
    }

    private final Recorder recorder = new Recorder();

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
    public void signInStartAndScheduleDeliverTheirStatuses() throws InterruptedException {
        StartSDK.loginAuthByQQCode("qq-code", recorder);
        String auth = next();
        assertTrue(auth, auth.startsWith("auth:"));
        assertTrue(StartSDK.startGame(auth.substring(5), "200018", "libapp", "pay", recorder));
        assertEquals("status:11", next());
        assertEquals("status:12", next());
        assertEquals("status:12", next());
        assertEquals("status:13", next());
        StartSDK.scheduleGame(recorder);
        assertEquals("status:3", next());
        assertEquals("status:21", next());
    }

    @Test
    public void anAttachedViewPlaysToTheFirstFrame() throws InterruptedException {
        assertTrue(StartSDK.startGame("user", "200018", "libapp", "pay", recorder));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StartGameView view = new StartGameView(activity);
        activity.setContentView(view);
        StartSDK.playGameWithGameView(view, recorder);
        TextureView texture = (TextureView) view.getRender();
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        String e;
        while (!(e = next()).equals("status:31") && !e.equals("timeout")) { }
        assertEquals("status:31", e);
        assertEquals("status:32", next());
        assertEquals("status:37", next());
    }

    @Test
    public void hardwareCheckDecodesTheBundledStream() throws InterruptedException {
        StartSDK.checkHardwareSupported(recorder);
        assertEquals("decoder:2,0", next());
        assertEquals("2", new StartCGSettings().getExtra("game", "video_codec"));
    }

    @Test
    public void anErrorReplyReachesOnError() throws InterruptedException {
        StartSDK.loginAuthByQQCode("", recorder);
        assertEquals("error:1,20003,21008", next());
    }

    @Test
    public void keyboardInputReachesTheEngine() {
        StartEventLooper.sendStartKeyboardKey(KeyEvent.KEYCODE_A, true);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartNative")) {
            logged |= item.msg.equals("input keyboard key=0x41 location=0 down=1 modifiers=0");
        }
        assertTrue(logged);
    }

    @Test
    public void settingsReadBack() {
        StartCGSettings settings = new StartCGSettings();
        settings.setResolution(1080);
        settings.putExtra("game", "delay_threshold", "150");
        assertEquals(1080, settings.getResolution());
        assertEquals(60, settings.getFps());
        assertEquals("150", settings.getExtra("game", "delay_threshold"));
        assertEquals("", settings.getExtra("game", "unset_key"));
    }
}
