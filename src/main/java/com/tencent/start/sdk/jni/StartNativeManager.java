/*
 * Bridges Java and the two native libraries loaded in the static block. Most members are native
 * entry points: game session control, gamepad, keyboard, mouse, touch and text input, network and
 * auth requests that answer with strings, settings, logging and event reporting. The framework*
 * methods run the other way: native code calls them to read device details from AppContextProvider
 * and SdkInitializer, to trigger vibration and to forward messages. frameworkOnRemoteInputEvent
 * keeps the shared lastInputStates array between calls and turns each key-state snapshot into
 * change events on RemoteEventBus.
 */
package com.tencent.start.sdk.jni;

import android.view.Surface;

import androidx.annotation.Keep;

import com.tencent.start.sdk.StartSDK;
import com.tencent.start.sdk.device.AppContextProvider;
import com.tencent.start.sdk.device.SdkInitializer;
import com.tencent.start.sdk.msgtransfer.MsgTransferServer;

import java.util.UUID;

import thirdparty.event.bus.RemoteEventBus;

/**
 * Every member is static, so callers use the class directly; loading the class runs the static
 * block below before any native method can be bound.
 */
public class StartNativeManager {
    /*--------------------------------- native接口 ---------------------------------*/
    /** 设置平台的surface */
    public static native boolean nativeSetSurface(Surface surface, int width, int height);

    /** 进程内通道数据发送 */
    public static  native void nativeSendStartChannelData(byte[] data, int length);

    /** 启动游戏 */
    public static native boolean nativeStartGame(String appId, String productID,
        String channelID, String gameToken);

    /** 指定zoneId启动游戏 */
    public static native boolean nativeStartGameWithZoneId(String appId, String productID,
        String channelID, String gameToken, String zoneId);

    /** 携带授权信息启动游戏 */
    public static native boolean nativeStartGameWithAuthInfo(String appId, String productID,
        String channelID, String gameToken, String authInfo);

    /** 挂起游戏 */
    public static native int nativeSuspendGame();

    /** 停止游戏 */
    public static native void nativeStopGame(int counters);

    /** 恢复游戏 */
    public static native int nativeResumeGame();

    /** 开始游戏 */
    public static native boolean nativePlayGame();

    /** 解码性能测试 */
    public static native int nativeDoDecodePerformanceTest(byte[] data, int initX, int initY, int width, int height, int options);

    /** 调度游戏 */
    public static native void nativeScheduleGame();

    /** 指定zoneId调度游戏 */
    public static native void nativeScheduleGameWithZoneId(String zoneId);

    /** 切换游戏视频 */
    public static native void nativeSendSwitchGameVideo(int subStream, int param, int param2);

    /** 通知客户端充值完成 */
    public static native void nativeNoitfyClientRechargeCompleted();

    /** 是否启用输入法 */
    public static native boolean nativeGetIMEEnabled();

    /** 重连游戏 */
    public static native boolean nativeReconnectGame(String appId, String productID);

    /** reset reconnect player info */
    public static native void nativeClearUserReconnectInfo();

    /** 是否可以重连 */
    public static native boolean nativeCheckIfCanReconnect(String appId, String productID);

    /** 检查当前地区是否支持 */
    public static native String nativeCheckCurrentAreaSupported();

    /** 上次通知的远程输入按键状态 */
    public static final boolean[] lastInputStates;

    static {
        // VideoEngine is loaded before startlib. If either load fails, the error escapes class
        // initialization, and any later use of this class fails with NoClassDefFoundError.
        System.loadLibrary("VideoEngine");
        System.loadLibrary("startlib");
        // Sixteen slots start out false, so the first snapshot posts events only for keys that are
        // already pressed. Snapshots passed to frameworkOnRemoteInputEvent must hold at most 16
        // entries, because each index also indexes this array.
        lastInputStates = new boolean[16];
    }

    //region StartGamepad functions

    public static native void nativeSendStartGamepadAxisEvent(String host, int axis, float x, float y);

    public static native int nativeSendStartGamepadInOutEvent(String host, boolean connected, String hidDesc);

    public static native void nativeSendStartGamepadKeyEvent(String host, int button, boolean pressed);

    public static native void nativeSendStartGamepadDirectionEvent(String host, boolean up, boolean down, boolean left, boolean right);

    public static native void nativeSendStartGamepadTriggerEvent(String host, int side, float strength);

    public static native void nativeSetStartGamepadMaxCount(int count);

    public static native String nativeEnumerateGameController();

    //endregion

    //region StartInput functions

    public static native void nativeSendStartInputTextMessage(byte[] aText, int aSize, boolean aPaste);

    //endregion

    //region StartKeyboard functions

    public static native void nativeSendStartKeyboardKeyEvent(int scanCode, int keyCode, boolean isDown, int modifier);

    public static native void nativeEnableRemoteInputService(boolean enable);

    public static native void nativeEnableAcceptRemoteInputEvent(boolean enable);

    //endregion

    //region StartMouse functions

    public static native void nativeSendStartMouseKeyEvent(int button, boolean isDown, int x, int y,
                                                              boolean isNativePosition);

    public static native void nativeSendStartMouseMoveDelta(int x, int y, boolean isNativePosition);

    public static native void nativeSendStartMouseMoveEvent(int x, int y, boolean isNativePosition);

    public static native void nativeSendStartMouseWheelEvent(float y, boolean isNativePosition);

    //endregion

    //region StartTouch functions

    public static native void nativeSendStartTouchKeyEvent(int id, boolean isDown, int fingerId, int isDirect);

    public static native void nativeSendStartTouchMoveEvent(int x, int y);

    //endregion

    /** 获取区域列表 */
    public native static String nativeGetZones();

    /** 查询版本号信息 */
    public native static String nativeCheckVersion();

    /**
     * @param sdkVersionCode 当前SDK客户端版本号
     * @param channel 接入方式
     */
    public native static String nativeInit(int sdkVersionCode, String channel);

    /** 释放native资源 */
    public native static void nativeUnInit();

    /** 触发带宽测试 */
    public native static void nativeDoBandwidthTest();

    public native static String nativeGetInputState();

    /** 检查云端服务是否可用
     * @param accessId 接入方式
     * */
    public native static String nativeCheckZennoRioServiceAvailable(String accessId);

    /** 获取游戏列表 */
    public native static String nativeRequestGameList(String data, String platform, String openId, String accessToken);

    /** 用户信息查询 */
    public native static String nativeGetStartUserInfo(String url);

    /** 用户时间列表 */
    public native static String nativeGetStartUserTimeList(String url);

    /** 用户消费列表 */
    public native static String nativeGetStartUserConsumeList(String url);

    /** 防沉迷登录检查 */
    public native static String nativeChildProtectJudgeLogin(String guid, String androidId, String deviceId);

    /** 防沉迷执行结果上报 */
    public native static void nativeChildProtectReportExecute(String guid, String androidId, String deviceId, String checkID, String processNo);

    /** 用户时间信息 */
    public native static String nativeGetStartUserTimeInfo(String url);

    /** 用户活动时间 */
    public native static String nativeGetStartUserPresentActivityTime(String url);

    /** 查询当前设备是否在H265黑名单中 */
    public native static boolean nativeCheckH265BlackList();

    public native static String nativeGetUrl(String dest, int port);

    public native static String nativeGetUrlWithAuth(String url, String token, int accessId);

    /** 获取产品列表 */
    public native static String nativeGetStartProductList(String gameListUrl, String data);

    public native static String nativeGetMiniProgramQrCode(String token, int status, String url, String AccessID, String GameID);

    public native static String nativeEncryptFeedbackParams(String url);

    public native static String nativeRequestAuthByOpenIdGameId(String url, String data, String platform);

    public native static String nativeRequestAuthByOpenId(String gwInfo, String authData);

    public native static String nativeRequestAuthByQQCode(String data);

    public native static String nativeRequestAuthByWXCode(String data);

    public native static String nativeRequestAuthByToken(String data);

    public native static String nativeRequestAuthByAuthCode(String data);

    public native static String nativeRequestAuthByPassword(String url, String platform, String config);

    public native static String nativeRequestAuthByIdip(String url, String authInfo, String port, String token);

    public native static String nativeRequestTempTokenByCode(int AccessID, String code);

    public native static String nativeRequestAuthBy3rdOpenIdGameId(String url, String auth, String platform, String GameId);

    /** get settings */
    public native static String nativeGetSettings(String section, String key);

    /** set settings */
    public native static boolean nativeSetSettings(String section, String key, String value);

    public native static String nativeRequestGameZoneList(String data);

    /**
     * Logger.log reaches native logging through this call, passing its level constant, file name,
     * method name and line number unchanged.
     */
    public native static void nativeLog(int level, String tag, String method, int line, String msg);

    public native static long nativeGetCurrentTickCount();

    //埋点上报
    public native static void nativeBeaconReport(String event, String json);

    //called from native code
    @Keep
    public static float frameworkGetCPUUsage() {
        // Native code looks these framework* methods up by name, which is why each carries @Keep:
        // code shrinking must not remove or rename them. The CPU and RAM figures come from
        // SdkInitializer and are passed back unchanged.
        return SdkInitializer.getCpuUsage();
    }

    @Keep
    public static float frameworkGetRamUsage() {
        return SdkInitializer.getMemoryUsage();
    }

    @Keep
    public static int frameworkGetNetType() {
        return AppContextProvider.getInstance().getNetType();
    }

    @Keep
    public static int frameworkGetDeviceType() {
        return AppContextProvider.getInstance().getDeviceType();
    }

    @Keep
    public static void frameworkShowSoftInput(boolean show) {
    }

    @Keep
    public static String frameworkGetTempDirectory() {
        return AppContextProvider.getInstance().getTempDirectory();
    }

    @Keep
    public static String frameworkGetPlatformInformation() {
        // The platform description goes back to native code as the JSON string that
        // AppContextProvider builds.
        return AppContextProvider.getInstance().toJsonString();
    }

    @Keep
    public static String frameworkGetQIMEI() {
        // Answers with the provider's device id.
        return AppContextProvider.getInstance().getDeviceId();
    }

    @Keep
    public static String frameworkGetPayChannel() {
        return AppContextProvider.getInstance().getChannel();
    }

    @Keep
    public static String frameworkGetUUID() {
        // Each call returns a new random UUID in its 36-character hyphenated text form, so
        // repeated calls never return a cached value.
        return UUID.randomUUID().toString();
    }

    /** 处理手柄震动 */
    @Keep
    public static void frameworkProcessVibration(int aType, short aLow, short aHigh) {
        // The type and the low and high values go to the provider's vibrate call as given, with no
        // scaling or range check here.
        AppContextProvider.getInstance().vibrate(aType, aLow, aHigh);
    }

    /** native 透传数据 */
    @Keep
    public static void frameworkSendCmdData(String data) {
        // Native messages go straight to MsgTransferServer as the same string, with no parsing in
        // between.
        MsgTransferServer.sendMessage(data);
    }

    @Keep
    public static void frameworkOnRemoteInputEvent(boolean[] keys) {
        // Each key is compared with the state recorded by the previous call, and an event is
        // posted only when it differs. For example, with all slots false, a snapshot with keys[3]
        // true posts one event (3, true). Repeating that snapshot posts nothing, and a later
        // snapshot with keys[3] false posts (3, false). A shorter snapshot leaves the higher slots
        // untouched.
        for (int i = 0; i < keys.length; ++i) {
            if ((keys[i] != lastInputStates[i])) {
                RemoteEventBus.getInstance().post(new StartSDK.EventRemoteKeyInput(i, (keys[i])));
                // The slot is updated only after the post, so the next snapshot is compared
                // against the state that was last announced.
                lastInputStates[i] = keys[i];
            }
        }
    }

    @Keep
    public static void frameworkOnRemoteControlEvent(String commandName) {
        // Unlike key input, control commands are not deduplicated: every call posts an event with
        // the command name exactly as received.
        RemoteEventBus.getInstance().post(new StartSDK.EventRemoteControl(commandName));
    }
}
