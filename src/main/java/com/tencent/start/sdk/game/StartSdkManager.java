/*
 * Acts as the single entry point through which a host app drives a cloud-game session. It sets up
 * analytics and a local message socket, initializes the native layer, authenticates users, queries
 * account, game and service data, and then creates and controls one GameSessionManager. Nearly
 * every query has the same shape: a StartNativeManager call returns a JSON string, which is
 * wrapped in ErrorInfo. A non-zero error code goes to the listener's onError; otherwise the
 * payload fields are parsed and passed to onSuccess, and a JSONException becomes a fixed module 6
 * error. Shared state lives in the public fields. init must succeed before startGame,
 * runPerformanceTest or nativeLog do anything, and startGame must create gameInstance before the
 * view and input forwarders have an effect. Listeners given to the query methods are invoked
 * before those methods return.
 */
package com.tencent.start.sdk.game;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.beacon.event.UserAction;
import com.tencent.beacon.upload.TunnelInfo;
import com.tencent.repidalib.RepidaSDK;
import com.tencent.start.sdk.CGAreaSupportedListener;
import com.tencent.start.sdk.CGAuthorizedResultListener;
import com.tencent.start.sdk.CGBlackListListener;
import com.tencent.start.sdk.CGGameControllerListener;
import com.tencent.start.sdk.CGGameListResultListener;
import com.tencent.start.sdk.CGGameMaintainStatusListener;
import com.tencent.start.sdk.CGGameRecoverStatusListener;
import com.tencent.start.sdk.CGGameStatusListener;
import com.tencent.start.sdk.CGInitResultListener;
import com.tencent.start.sdk.CGServiceStatusListener;
import com.tencent.start.sdk.CGStartChildProtectListener;
import com.tencent.start.sdk.CGStartFeedbackUrlListener;
import com.tencent.start.sdk.CGStartMiniProgramQrCodeListener;
import com.tencent.start.sdk.CGStartProductListListener;
import com.tencent.start.sdk.CGStartRedirectUrlListener;
import com.tencent.start.sdk.CGStartTempTokenListener;
import com.tencent.start.sdk.CGStartUserConsumeListListener;
import com.tencent.start.sdk.CGStartUserInfoListener;
import com.tencent.start.sdk.CGStartUserPresentActivityTimeListener;
import com.tencent.start.sdk.CGStartUserTimeInfoListener;
import com.tencent.start.sdk.CGStartUserTimeListListener;
import com.tencent.start.sdk.CGZoneListResultListener;
import com.tencent.start.sdk.StartEventLooper;
import com.tencent.start.sdk.StartGameView;
import com.tencent.start.sdk.jni.StartNativeManager;
import com.tencent.start.sdk.device.AppContextProvider;
import com.tencent.start.sdk.logging.EventReporter;
import com.tencent.start.sdk.logging.Logger;
import com.tencent.start.sdk.msgtransfer.ErrorInfo;
import com.tencent.start.sdk.msgtransfer.MsgTransferServer;
import com.tencent.start.sdk.settings.SettingsManager;
import com.tencent.start.sdk.util.BuglyUtils;
import com.tencent.start.sdk.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * StartSdk提供方法调用的API集合
 */
public class StartSdkManager {

    /**
     * Written into crash-report user data and the analytics app version during init, and returned
     * by getSdkVersion, so changing it changes what all three see.
     */
    private final static String SDK_VERSION = "0.10.203.3838";

    /**
     * Used twice in init: once as the analytics app key and once inside the TunnelInfo registered
     * afterwards, so both registrations always carry the same key.
     */
    private final static String BEACON_APP_KEY = "<BEACON_APP_KEY>";

    /**
     * Assigned by init before any step that can fail, so it keeps the value even when init reports
     * an error. runDecodeTest opens assets through it and every auth method passes it to
     * BuglyUtils, so it is still null if those run before init.
     */
    public Context context;
    /**
     * Keeps this default until init overwrites it with the caller's value; the same value is also
     * handed to AppContextProvider in init.
     */
    public String clientType = "AndroidPhone";

    /**
     * The current game session, or null when there is none. startGame replaces it, stopGame stops
     * it but leaves it set, and unInit stops and clears it. The view and input forwarders do
     * nothing while it is null.
     */
    public GameSessionManager gameInstance;

    /**
     * Created by init when null and registered with each new session in startGame. It is cleared,
     * destroyed and set back to null when init fails or unInit runs.
     */
    public MsgTransferServer localSocket;

    /**
     * Lifecycle flag. It stays NONE until init fully succeeds, becomes INIT after that, and
     * becomes START once startGame has launched or reconnected a session. unInit resets it to
     * NONE.
     */
    public SdkState state = SdkState.START_SDK_STATE_NONE;

    /**
     * The constructor is public, so other managers can be built besides the shared one from
     * getInstance; each holds its own fields and socket.
     */
    public StartSdkManager() {
    }

    /**
     * Returns the instance kept in InstanceHolder, so every caller of this method shares the same
     * state, socket and session.
     */
    public static StartSdkManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * 初始化StartSdk
     *
     * @param context 上下文
     * @param region 区域信息
     * @param clientType 客户端类型
     * @param uuid 设备信息
     * @param channel 渠道
     * @param envId 环境
     */

    public void init(@NonNull Context context,
                     int region, @NonNull String clientType,
                     @Nullable String uuid, @NonNull String channel, int envId,
                     @NonNull CGInitResultListener listener) {
        // A repeated init while state is not NONE skips all setup and reports success at once,
        // even if the arguments differ; only unInit or a failed attempt leaves state at NONE.
        if (state != SdkState.START_SDK_STATE_NONE) {
            Logger.debug("start sdk already init.");
            listener.onSuccess();
            return;
        }

        this.context = context;
        this.clientType = clientType;

        // Device and channel details go to AppContextProvider on every attempt that passes the
        // state check, including attempts that later fail.
        AppContextProvider.getInstance().init(context, clientType, uuid, channel, envId);

        // Bugly用户信息
        BuglyUtils.putUserData(context, "StartVersion", SDK_VERSION);

        // The analytics library is configured before any check that could fail, so the init report
        // at the end is sent on every path.
        UserAction.setAppKey(BEACON_APP_KEY);
        // result records the stage that failed: 0 for success, 1 for the local socket start, 2 for
        // native init, 3 for the version check. It drives both the init report and the cleanup at
        // the end.
        int result = 0;
        UserAction.setLogAble(false, false);
        UserAction.initUserAction(context);
        UserAction.setAppVersion(SDK_VERSION);
        RepidaSDK.initSDKBaseInfo(context);
        UserAction.registerTunnel(new TunnelInfo(BEACON_APP_KEY, SDK_VERSION, ""));

        // create local socket
        if (this.localSocket == null) {
            this.localSocket = new MsgTransferServer();
        }
        if (!this.localSocket.start()) {
            Logger.reportErrorCode(6, 50001, 0,
                    "local socket init failed");

            // 回调启动结果
            listener.onError(6, 50001, 0);
            result = 1;
        } else {
            // init native manager
            String initResult = StartNativeManager.nativeInit(region, context.getFilesDir().getParent());
            // The native result is a JSON string; ErrorInfo exposes its module, code and sub-code,
            // and any non-zero code counts as failure and is passed to onError unchanged.
            ErrorInfo errorInfo = new ErrorInfo(initResult);
            if (errorInfo.getErrorCode() != 0) {
                Logger.warn("init failed. error=" + errorInfo.getErrorCode()
                        + ", subCode=" + errorInfo.getSubCode());

                // 回调启动结果
                listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                        errorInfo.getSubCode());
                result = 2;
            } else {
                // check version
                String checkVersionResult = StartNativeManager.nativeCheckVersion();
                errorInfo = new ErrorInfo(checkVersionResult);
                if (errorInfo.getErrorCode() != 0) {
                    Logger.warn("checkversion failed. error=" + errorInfo.getErrorCode()
                            + ", subCode=" + errorInfo.getSubCode());

                    // 回调启动结果
                    listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                            errorInfo.getSubCode());
                    result = 3;
                } else {
                    state = SdkState.START_SDK_INIT;
                }
            }
        }

        // 上报初始化结果
        EventReporter.reportCommon(25000, result, "start sdk init",
                result == 0 ? "success" : "fail");

        Logger.debug("start sdk init.result=" + result + ", this=" + this.toString());
        // Worked case: if native init returns a non-zero code, the listener already got onError,
        // result is 2, the report says fail, and this else branch clears and destroys the socket.
        // State stays NONE, so a later init starts over. onSuccess is called here only when result
        // is 0.
        if (result == 0) {
            listener.onSuccess();
        } else if (localSocket != null) {
            // 初始化失败时释放本地socket
            localSocket.clearListeners();
            localSocket.destroy();
            localSocket = null;
        }
    }

    /**
     * 通过QQ授权码方式登录
     *
     * @param registerCode 授权码
     */

    public void authByQQCode(@NonNull String registerCode,
                             @NonNull CGAuthorizedResultListener listener) {
        // Authenticates synchronously through native code. The returned string carries the error
        // fields and, on success, the user fields read below.
        String authResult = StartNativeManager.nativeRequestAuthByQQCode(registerCode);
        ErrorInfo errorInfo = new ErrorInfo(authResult);
        // Whichever branch runs, the native error code is reported as event 25002 after the
        // listener has been called.
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                // A missing userId, startToken, userType or openType key, or a non-integer type
                // field, raises JSONException. The catch then logs code 50003 and calls onError
                // with module 6 and code 50002.
                JSONObject json = new JSONObject(authResult);

                String userId = (String) json.get("userId");
                String startToken = (String) json.get("startToken");
                int userType = json.getInt("userType");
                int openType = json.getInt("openType");
                // The user id is attached to crash-report data only after every field parsed, and
                // just before the listener sees it.
                BuglyUtils.putUserData(context, "StartUserId", userId);
                listener.onSuccess(userId, startToken, userType, openType);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50003, 0,
                        "auth result parse failed." + "e=" + e);
                listener.onError(6, 50002, 0);
            }
        }

        // 上报权限状态
        EventReporter.reportCommon(25002, errorInfo.getErrorCode(), "start auth",
                (errorInfo.getErrorCode() == 0) ? "success" : "fail");
    }

    /**
     * 通过已知Token进行登录
     *
     * @param token 用户标识符
     */
    public void authByToken(@NonNull String token,
                       @NonNull CGAuthorizedResultListener listener) {
        // Same flow as the other auth methods, except that no analytics event is sent and a parse
        // failure uses 50009 for both the log entry and the callback.
        String authResult = StartNativeManager.nativeRequestAuthByToken(token);
        ErrorInfo errorInfo = new ErrorInfo(authResult);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(authResult);

                String userId = (String) json.get("userId");
                String startToken = (String) json.get("startToken");
                int userType = json.getInt("userType");
                int openType = json.getInt("openType");

                BuglyUtils.putUserData(context, "StartUserId", userId);
                listener.onSuccess(userId, startToken, userType, openType);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50009, 0,
                        "token info parse failed." + "e=" + e);
                listener.onError(6, 50009, 0);
            }
        }
    }

    /**
     * Exchanges registerCode through nativeRequestAuthByWXCode. It delivers the same four user
     * fields as authByQQCode, uses the same parse-error codes, and reports under the same event
     * 25002.
     */
    public void authByWXCode(@NonNull String registerCode,
                             @NonNull CGAuthorizedResultListener listener) {
        String authResult = StartNativeManager.nativeRequestAuthByWXCode(registerCode);
        ErrorInfo errorInfo = new ErrorInfo(authResult);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(authResult);

                String userId = (String) json.get("userId");
                String startToken = (String) json.get("startToken");
                int userType = json.getInt("userType");
                int openType = json.getInt("openType");

                BuglyUtils.putUserData(context, "StartUserId", userId);
                listener.onSuccess(userId, startToken, userType, openType);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50003, 0,
                        "auth result parse failed." + "e=" + e);
                listener.onError(6, 50002, 0);
            }
        }

        // 上报权限状态
        EventReporter.reportCommon(25002, errorInfo.getErrorCode(), "start auth",
                (errorInfo.getErrorCode() == 0) ? "success" : "fail");
    }

    /**
     * 请求调整画质
     */
    public void requestChangeVideoSettings() {
        Preconditions.checkNotNull(gameInstance,
                "requestChangeVideoSettings when gameManagerWrapper is null");
        // The explicit null check is what stops the forwarding call when no session exists,
        // whatever checkNotNull does beforehand.
        if (gameInstance == null) {
            return;
        }
        gameInstance.requestChangeVideoSettings();
    }

    /**
     * 恢复视图
     */
    public void restoreView() {
        Preconditions.checkNotNull(gameInstance,
                "restoreView when gameManagerWrapper is null");
        // Forwards to the session only when one exists; nothing is recorded here about the view's
        // earlier state.
        if (gameInstance != null) {
            gameInstance.restoreView();
        }
    }

    /**
     * 恢复游戏
     * 与 suspendGame() 配套使用
     */
    public void resumeGame() {
        Preconditions.checkNotNull(gameInstance, "resumeGame when gameManagerWrapper is null");
        // Meant to pair with suspendGame. Each call only forwards to the session, and this class
        // keeps no flag for whether the game is suspended.
        if (gameInstance != null) {
            gameInstance.resumeGame();
        }
    }

    /**
     * 暂停游戏
     * 与 resumeGame() 配套使用
     */
    public void suspendGame() {
        Preconditions.checkNotNull(gameInstance, "suspendGame when gameManagerWrapper is null");
        if (gameInstance != null) {
            // Counterpart of resumeGame; it forwards only while a session object exists.
            gameInstance.suspendGame();
        }
    }

    /**
     * Tears down in a fixed order. State goes to NONE first, so that startGame, runPerformanceTest
     * and nativeLog refuse work. Next the native layer is released, then the session is stopped
     * and detached from the socket. Finally the socket's listeners are cleared and it is
     * destroyed. A second call finds both fields null, so it only resets state and calls
     * nativeUnInit again.
     */
    public void unInit() {
        Logger.debug("start sdk unInit.");
        state = SdkState.START_SDK_STATE_NONE;
        StartNativeManager.nativeUnInit();

        if (gameInstance != null) {
            gameInstance.stopGame();
            if (localSocket != null) {
                localSocket.removeListener(gameInstance);
            }
            gameInstance = null;
        }
        if (localSocket != null) {
            // remove all listeners.
            localSocket.clearListeners();
            localSocket.destroy();
            localSocket = null;
        }
        Logger.debug("start sdk unInit success.");
    }

    /**
     * 结束视图缩放移动
     *
     * @see StartSdkManager#zoomMoveBegin(int, int)
     */
    public void zoomMoveEnd() {
        // Ends the gesture begun by zoomMoveBegin; zoomMoveView calls in between move the zoomed
        // view.
        Preconditions.checkNotNull(gameInstance, "zoomMoveEnd when gameManagerWrapper is null");
        if (gameInstance != null) {
            gameInstance.zoomMoveEnd();
        }
    }

    /**
     * 是否支持点击移动
     *
     * @param clickMoveEnabled 是否支持点击移动的标志设置
     */
    public void setClickMoveEnabled(boolean clickMoveEnabled) {
        Preconditions.checkNotNull(gameInstance,
                "setClickMoveEnabled when gameManagerWrapper is null");
        if (gameInstance != null) {
            // The flag goes straight to the session; this class keeps no copy of it.
            gameInstance.setClickMoveEnabled(clickMoveEnabled);
        }
    }

    public void setVirtualCursorEnabled(boolean enabled) {
        Preconditions.checkNotNull(gameInstance,
                "setVirtualCursorEnabled when gameManagerWrapper is null");
        if (gameInstance != null) {
            // Maps to the session's enableCursor. Like the other setters, it is dropped when no
            // session exists.
            gameInstance.enableCursor(enabled);
        }
    }

    /**
     * 打开或关闭软键盘
     *
     * @param inputEnabled 是否显示软键盘的标志设置
     */
    public void setInputEnabled(boolean inputEnabled) {
        Preconditions.checkNotNull(gameInstance,
                "gameManagerWrapper when gameManagerWrapper is null");
        if (gameInstance != null) {
            try {
                // updateSoftInputState can throw JSONException. It is only printed, so the caller
                // gets no signal that the keyboard state was not applied.
                gameInstance.updateSoftInputState(inputEnabled);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置触摸是否作为鼠标左键点击
     *
     * @param clickAsLeftButtonPushed 是否作为左键点击
     */
    public void signalTouchAsLeftClick(boolean clickAsLeftButtonPushed) {
        Preconditions.checkNotNull(gameInstance,
                "signalTouchAsLeftClick when gameManagerWrapper is null");
        if (gameInstance != null) {
            // The flag goes straight to the session; this class keeps no copy of it.
            gameInstance.setTouchAsLeftClick(clickAsLeftButtonPushed);
        }
    }

    /**
     * 设置视图缩放
     */
    public void signalViewZoom(boolean forceZoom) {
        Preconditions.checkNotNull(gameInstance,
                "signalViewZoom when gameManagerWrapper is null");
        if (gameInstance != null) {
            // forceZoom is passed as the session's view-zoom enabled flag, and nothing happens
            // when no session exists.
            gameInstance.setViewZoomEnabled(forceZoom);
        }
    }

    /**
     * 推流开始
     *
     * @param cgGameStatusListener 游戏状态监听器
     */
    public void startStream(@NonNull CGGameStatusListener cgGameStatusListener) {
        // Unlike showGame, a missing session returns here without notifying the listener.
        if (gameInstance == null) {
            return;
        }
        // The listener is set before scheduleGame runs, so it is already in place for any status
        // the scheduling produces.
        gameInstance.setStatusListener(cgGameStatusListener);
        gameInstance.scheduleGame();
    }

    /**
     * 通过idip授权码方式登录
     *
     * @param dir idip
     * @param serviceName idip
     * @param serviceToken idip
     * @param businessKey idip
     * @param listener 登录回调
     */

    public void authByIdip(@NonNull String dir,
                            @NonNull String serviceName,
                            @NonNull String serviceToken,
                            @NonNull String businessKey,
                           @NonNull CGAuthorizedResultListener listener) {
        // All four identifiers go to native code in the given order. Success and parse failure
        // follow the common auth pattern, and the outcome is reported as event 25003.
        String authResult = StartNativeManager.nativeRequestAuthByIdip(dir, serviceName, serviceToken, businessKey);
        ErrorInfo errorInfo = new ErrorInfo(authResult);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(authResult);

                String userId = (String) json.get("userId");
                String startToken = (String) json.get("startToken");
                int userType = json.getInt("userType");
                int openType = json.getInt("openType");
                BuglyUtils.putUserData(context, "StartUserId", userId);
                listener.onSuccess(userId, startToken, userType, openType);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50003, 0,
                        "auth result parse failed." + "e=" + e);
                listener.onError(6, 50002, 0);
            }
        }

        // 上报权限状态
        EventReporter.reportCommon(25003, errorInfo.getErrorCode(), "start auth",
                (errorInfo.getErrorCode() == 0) ? "success" : "fail");
    }

    /**
     * 通知客户端充值完成
     */
    public void notifyRechargeCompleted() {
        // Pure pass-through to native code, with no check of state or session.
        StartNativeManager.nativeNoitfyClientRechargeCompleted();
    }

    /**
     * 设置是否总是显示鼠标
     */
    public void setAlwaysShowCursor(boolean alwaysShowCursor) {
        Preconditions.checkNotNull(gameInstance,
                "setAlwaysShowCursor when gameManagerWrapper is null");
        if (gameInstance != null) {
            // The flag is forwarded only while a session object exists.
            gameInstance.setAlwaysShowCursor(alwaysShowCursor);
        }
    }

    /**
     * 缩放状态下移动视图
     *
     * @param axisX x轴坐标
     * @param axisY y轴坐标
     */
    public void zoomMoveView(int axisX, int axisY) {
        Preconditions.checkNotNull(gameInstance,
                "zoomMoveView when gameManagerWrapper is null");
        if (gameInstance != null) {
            // The coordinates are passed to the session unchanged.
            gameInstance.zoomMoveView(axisX, axisY);
        }
    }

    /**
     * 通过account，password方式登录
     *
     * @param account 账号
     * @param password 密码
     * @param applicationId 应用ID
     * @param listener 登录回调
     */
    public void authByPassword(@NonNull String account,
                                @NonNull String password,
                                @NonNull String applicationId,
                               @NonNull CGAuthorizedResultListener listener) {
        // The credentials go straight to native code and are neither stored nor logged here. A
        // parse failure uses 50023 for both log and callback, and the outcome is reported as event
        // 25009.
        String authResult = StartNativeManager.nativeRequestAuthByPassword(account, password, applicationId);
        ErrorInfo errorInfo = new ErrorInfo(authResult);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(authResult);

                String userId = (String) json.get("userId");
                String startToken = (String) json.get("startToken");
                int userType = json.getInt("userType");
                int openType = json.getInt("openType");
                BuglyUtils.putUserData(context, "StartUserId", userId);
                listener.onSuccess(userId, startToken, userType, openType);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50023, 0,
                        "auth result parse failed." + "e=" + e);
                listener.onError(6, 50023, 0);
            }
        }

        // 上报权限状态
        EventReporter.reportCommon(25009, errorInfo.getErrorCode(), "start auth",
                (errorInfo.getErrorCode() == 0) ? "success" : "fail");
    }

    /**
     * Same pattern with openId, gameid and userAuthCode. A parse failure uses 50002 for both log
     * and callback, and the outcome is reported as event 25001.
     */
    public void authByOpenIdGameId(@NonNull String openId,
                                   @NonNull String gameid,
                                   @NonNull String userAuthCode,
                               @NonNull CGAuthorizedResultListener listener) {
        String authResult = StartNativeManager.nativeRequestAuthByOpenIdGameId(openId, gameid, userAuthCode);
        ErrorInfo errorInfo = new ErrorInfo(authResult);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(authResult);

                String userId = (String) json.get("userId");
                String startToken = (String) json.get("startToken");
                int userType = json.getInt("userType");
                int openType = json.getInt("openType");
                BuglyUtils.putUserData(context, "StartUserId", userId);
                listener.onSuccess(userId, startToken, userType, openType);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50002, 0,
                        "auth result parse failed." + "e=" + e);
                listener.onError(6, 50002, 0);
            }
        }

        // 上报权限状态
        EventReporter.reportCommon(25001, errorInfo.getErrorCode(), "start auth",
                (errorInfo.getErrorCode() == 0) ? "success" : "fail");
    }

    /**
     * 开始游戏
     */
    public void playGame(@NonNull CGGameStatusListener cgGameStatusListener) {
        Preconditions.checkNotNull(gameInstance,
                "playGame when gameManagerWrapper is null");
        // Returns without any callback when no session exists, and unlike showGame it does not
        // look at state.
        if (gameInstance == null) {
            return;
        }
        gameInstance.setStatusListener(cgGameStatusListener);
        gameInstance.playGame();
    }

    /**
     * 显示游戏画面
     *
     * @param startGameView 画面view
     */
    public void showGame(@NonNull StartGameView startGameView,
                         @NonNull CGGameStatusListener cgGameStatusListener) {
        Preconditions.checkNotNull(gameInstance,
                "showGame when gameManagerWrapper is null");
        // Both guards send status 36 with an empty message to the listener, so the caller hears
        // back instead of being left waiting. The second guard rejects the call while state is
        // NONE, even if a session object exists.
        if (gameInstance == null) {
            Logger.warn("show game. game instance invalid.");
            cgGameStatusListener.onGameStatus(36, "");
            return;
        }
        if (state == SdkState.START_SDK_STATE_NONE) {
            Logger.warn("show game. sdk state is error. state="
                    + state);
            cgGameStatusListener.onGameStatus(36, "");
            return;
        }
        gameInstance.setStatusListener(cgGameStatusListener);
        gameInstance.playWithGameView(startGameView);
    }

    /**
     * Variant that also takes appId. The parameters are forwarded in order, and the common parse
     * and reporting path uses 50002 and event 25001, the same as authByOpenIdGameId.
     */
    public void authBy3rdOpenIdGameId(@NonNull String appId,
                                      @NonNull String openId,
                                      @NonNull String gameId,
                                      @NonNull String clientAuthCode,
                               @NonNull CGAuthorizedResultListener listener) {
        String authResult = StartNativeManager.nativeRequestAuthBy3rdOpenIdGameId(appId, openId, gameId, clientAuthCode);
        ErrorInfo errorInfo = new ErrorInfo(authResult);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(authResult);

                String userId = (String) json.get("userId");
                String startToken = (String) json.get("startToken");
                int userType = json.getInt("userType");
                int openType = json.getInt("openType");
                BuglyUtils.putUserData(context, "StartUserId", userId);
                listener.onSuccess(userId, startToken, userType, openType);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50002, 0,
                        "auth result parse failed." + "e=" + e);
                listener.onError(6, 50002, 0);
            }
        }

        // 上报权限状态
        EventReporter.reportCommon(25001, errorInfo.getErrorCode(), "start auth",
                (errorInfo.getErrorCode() == 0) ? "success" : "fail");
    }

    /**
     * Starts a zoom-move gesture at the given point; zoomMoveView and zoomMoveEnd continue and
     * finish it.
     */
    public void zoomMoveBegin(int axisX, int axisY) {
        Preconditions.checkNotNull(gameInstance,
                "zoomMoveBegin when gameManagerWrapper is null");
        if (gameInstance != null) {
            gameInstance.zoomMoveBegin(axisX, axisY);
        }
    }

    /**
     * 获取当前时间
     */
    public long getCurrentTickCount() {
        // The value comes from native code, and each call also writes a debug log line.
        long currentTickCount = StartNativeManager.nativeGetCurrentTickCount();
        Logger.debug("getCurrentTickCount current=" + currentTickCount);
        return currentTickCount;
    }

    /**
     * 开启或暂停远程输入服务
     *
     * @param enable True表示开启，False暂停
     */
    public void enableRemoteInputService(boolean enable) {
        // Forwarded to native code without checking whether init has run.
        StartNativeManager.nativeEnableRemoteInputService(enable);
    }

    /**
     * Authenticates with openId and uin. It follows the common pattern, uses 50002 for parse
     * failures, and reports the outcome as event 25001.
     */
    public void authByOpenId(@NonNull String openId,
                              @NonNull String uin,
                               @NonNull CGAuthorizedResultListener listener) {
        String authResult = StartNativeManager.nativeRequestAuthByOpenId(openId, uin);
        ErrorInfo errorInfo = new ErrorInfo(authResult);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(authResult);

                String userId = (String) json.get("userId");
                String startToken = (String) json.get("startToken");
                int userType = json.getInt("userType");
                int openType = json.getInt("openType");
                BuglyUtils.putUserData(context, "StartUserId", userId);
                listener.onSuccess(userId, startToken, userType, openType);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50002, 0,
                        "auth result parse failed." + "e=" + e);
                listener.onError(6, 50002, 0);
            }
        }

        // 上报权限状态
        EventReporter.reportCommon(25001, errorInfo.getErrorCode(), "start auth",
                (errorInfo.getErrorCode() == 0) ? "success" : "fail");
    }

    /**
     * 通过auth_code方式登录
     *
     * @param authCode 授权码
     */

    public void authByAuthCode(@NonNull String authCode,
                               @NonNull CGAuthorizedResultListener listener) {
        // Exchanges authCode for the same four user fields. A parse failure logs 50003 but calls
        // back with 50002, and the outcome is reported as event 25002.
        String authResult = StartNativeManager.nativeRequestAuthByAuthCode(authCode);
        ErrorInfo errorInfo = new ErrorInfo(authResult);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(authResult);

                String userId = (String) json.get("userId");
                String startToken = (String) json.get("startToken");
                int userType = json.getInt("userType");
                int openType = json.getInt("openType");
                BuglyUtils.putUserData(context, "StartUserId", userId);
                listener.onSuccess(userId, startToken, userType, openType);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50003, 0,
                        "auth result parse failed." + "e=" + e);
                listener.onError(6, 50002, 0);
            }
        }

        // 上报权限状态
        EventReporter.reportCommon(25002, errorInfo.getErrorCode(), "start auth",
                (errorInfo.getErrorCode() == 0) ? "success" : "fail");
    }

    /**
     * 请求临时令牌
     *
     * @param tokenType 令牌类型
     * @param listener 回调接口
     */

    public void requestTempToken(int tokenType, @NonNull String code,
                               @NonNull CGStartTempTokenListener listener) {
        // code is exchanged for a token of tokenType. On success, the token string and the integer
        // expire field go to the listener, and the outcome is reported as event 25008 in both
        // branches.
        String tempResult = StartNativeManager.nativeRequestTempTokenByCode(tokenType, code);
        ErrorInfo errorInfo = new ErrorInfo(tempResult);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(tempResult);

                String tempToken = (String) json.get("tempToken");
                int expire = json.getInt("expire");
                listener.onSuccess(tempToken, expire);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50022, 0,
                        "temptoken result parse failed." + "e=" + e);
                listener.onError(6, 50022, 0);
            }
        }

        // 上报权限状态
        EventReporter.reportCommon(25008, errorInfo.getErrorCode(), "temp token",
                (errorInfo.getErrorCode() == 0) ? "success" : "fail");
    }


    /**
     * 查询用户信息
     */

    public void getUserInfo(@NonNull String openId,
                            @NonNull CGStartUserInfoListener listener) {
        String infoResult = StartNativeManager.nativeGetStartUserInfo(openId);
        ErrorInfo errorInfo = new ErrorInfo(infoResult);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(infoResult);

                // userInfo arrives as a JSON string nested inside the outer object, so it is
                // parsed a second time before user_status, nick_name, figure_url and last_login
                // are read. A missing key at either level ends in the 50008 error.
                String userInfo = (String) json.get("userInfo");
                JSONObject jsonUserInfo = new JSONObject(userInfo);
                int userStatus = jsonUserInfo.getInt("user_status");
                String nickName = (String) jsonUserInfo.get("nick_name");
                String figureUrl = (String) jsonUserInfo.get("figure_url");
                String lastLogin = (String) jsonUserInfo.get("last_login");
                listener.onSuccess(userStatus, nickName, figureUrl, lastLogin);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50008, 0,
                        "user info parse failed." + "e=" + e);
                listener.onError(6, 50008, 0);
            }
        }
    }

    /**
     * 查询用户免费时长日志
     */

    public void getUserTimeList(@NonNull String openId,
                                @NonNull CGStartUserTimeListListener listener) {
        String infoResult = StartNativeManager.nativeGetStartUserTimeList(openId);
        ErrorInfo errorInfo = new ErrorInfo(infoResult);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(infoResult);

                // userTimeList is passed on as a raw string; this method does not parse its
                // contents.
                String userTimeList = (String) json.get("userTimeList");
                listener.onSuccess(userTimeList);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50011, 0,
                        "user remain time info parse failed." + "e=" + e);
                listener.onError(6, 50011, 0);
            }
        }
    }

    /**
     * 查询用户剩余免费时长详细
     */

    public void getUserTimeInfo(@NonNull String openId,
                                @NonNull CGStartUserTimeInfoListener listener) {
        String infoResult = StartNativeManager.nativeGetStartUserTimeInfo(openId);
        ErrorInfo errorInfo = new ErrorInfo(infoResult);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(infoResult);

                // userTimeInfo is passed on as an unparsed string. A missing key reports 50015,
                // unlike the 50011 used by getUserTimeList.
                String userTimeInfo = (String) json.get("userTimeInfo");
                listener.onSuccess(userTimeInfo);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50015, 0,
                        "user remain time info parse failed." + "e=" + e);
                listener.onError(6, 50015, 0);
            }
        }
    }


    /**
     * 查询用户消费列表
     */

    public void getUserConsumeList(@NonNull String openId,
                                   @NonNull CGStartUserConsumeListListener listener) {
        String infoResult = StartNativeManager.nativeGetStartUserConsumeList(openId);
        ErrorInfo errorInfo = new ErrorInfo(infoResult);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(infoResult);

                // userConsumeList is passed on unparsed, and a missing key reports 50016.
                String userConsumeList = (String) json.get("userConsumeList");
                listener.onSuccess(userConsumeList);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50016, 0,
                        "user consume list parse failed." + "e=" + e);
                listener.onError(6, 50016, 0);
            }
        }
    }

    /**
     * 获取赠送用户畅玩活动代码以及图片
     * @param openId openId
     * @param listener 回调接口
     */

    public void getUserPresentActivityTime(@NonNull String openId,
                                           @NonNull CGStartUserPresentActivityTimeListener listener) {
        String infoResult = StartNativeManager.nativeGetStartUserPresentActivityTime(openId);
        ErrorInfo errorInfo = new ErrorInfo(infoResult);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(infoResult);

                // activityCode must be an integer and picUrl is read with getString. Either
                // failing sends 50017 to onError.
                int activityCode = json.getInt("activityCode");
                String  picUrl = json.getString("picUrl");
                listener.onSuccess(activityCode,picUrl);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50017, 0,
                        "user consume list parse failed." + "e=" + e);
                listener.onError(6, 50017, 0);
            }
        }
    }


    /**
     * 获取游戏列表信息
     */

    public void requestGameList(@NonNull String uin,
                                @NonNull String token,
                                @NonNull String channel,
                                @NonNull String zoneId,
                                @NonNull CGGameListResultListener listener) {
        // uin, token, channel and zoneId are forwarded in this order. The gameList value is passed
        // on as a string, which getGameMaintainStatus later parses for its game_infos array.
        String gameListResult = StartNativeManager.nativeRequestGameList(uin, token, channel, zoneId);
        ErrorInfo errorInfo = new ErrorInfo(gameListResult);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(gameListResult);

                String gameList = (String) json.get("gameList");
                listener.onSuccess(gameList);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50005, 0,
                        "game list parse failed." + "e=" + e);
                listener.onError(6, 50005, 0);
            }
        }
    }

    /**
     * 获取分区列表接口
     * @param gameId 游戏id
     * @param listener 回调接口
     */

    public void requestZoneList(@NonNull String gameId,
                                @NonNull CGZoneListResultListener listener) {
        String zoneListResult = StartNativeManager.nativeRequestGameZoneList(gameId);
        ErrorInfo errorInfo = new ErrorInfo(zoneListResult);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(zoneListResult);

                // zoneList is passed on unparsed, and a missing key reports 50010.
                String zoneList = (String) json.get("zoneList");
                listener.onSuccess(zoneList);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50010, 0,
                        "zone list parse failed." + "e=" + e);
                listener.onError(6, 50010, 0);
            }
        }
    }

    public void checkCanReconnect(@NonNull String uin,
                                  @NonNull String gameId,
                                  @NonNull CGGameRecoverStatusListener listener) {
        // There is no error path: the native boolean goes straight to onSuccess, and onError is
        // never called here.
        boolean result = StartNativeManager.nativeCheckIfCanReconnect(uin,gameId);
        listener.onSuccess(result);
    }

    /**
     * 检测云游戏服务可用性
     *
     * @param gameId 游戏ID
     * @param listener 服务可用性监听器
     */
    public void checkServiceStatus(@Nullable String gameId,
                                   @NonNull CGServiceStatusListener listener) {
        // gameId may be null and is passed to native code as given.
        String checkCloudAvail = StartNativeManager.nativeCheckZennoRioServiceAvailable(gameId);
        ErrorInfo errorInfo = new ErrorInfo(checkCloudAvail);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(checkCloudAvail);
                // serviceStatus is itself a JSON string, parsed again to read nine fields. All
                // nine must be present, or the whole call ends in the 50006 error without
                // onSuccess.
                String status = json.getString("serviceStatus");
                JSONObject statusJson = new JSONObject(status);

                boolean globalAvailable = statusJson.getBoolean("global_enabled");
                int globalStatus = statusJson.getInt("global_real_status");
                long globalOnlineTime = statusJson.getLong("global_online_time");
                long globalOfflineTime = statusJson.getLong("global_offline_time");
                boolean gameAvailable = statusJson.getBoolean("game_enabled");
                int gameStatus = statusJson.getInt("game_real_status");
                long gameOnlineTime = statusJson.getLong("game_online_time");
                long gameOfflineTime = statusJson.getLong("game_offline_time");
                long serverTime = statusJson.getLong("server_time");
                listener.onSuccess(globalAvailable, globalStatus, globalOnlineTime, globalOfflineTime,
                        gameAvailable, gameStatus, gameOnlineTime, gameOfflineTime, serverTime);

                // event_value is 1 only when both flags are true. For example, global_enabled true
                // with game_enabled false gives 0, and the report text "not available"; event
                // 25006 then follows with the native code in every case.
                int event_value = globalAvailable && gameAvailable ? 1 : 0;
                // 上报服务可用状态
                EventReporter.reportCommon(25007, event_value, "start cloud game service status",
                        event_value == 1 ? "available" : "not available");
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50006, 0,
                        "game service parse failed." + "e=" + e);
                listener.onError(6, 50006, 0);
            }
        }

        // 上报服务状态
        EventReporter.reportCommon(25006, errorInfo.getErrorCode(), "start check cloud game service",
                errorInfo.getErrorCode() == 0 ? "success" : "fail");
    }

    /**
     * 获取游戏维护状态
     *
     * @param uin 用户唯一id
     * @param token token
     * @param channelType 渠道
     * @param gameId 游戏ID
     * @param cgGameMaintainStatusListener 获取游戏维护状态回调
     */
    public void getGameMaintainStatus(@NonNull String uin, @NonNull String token, @NonNull String channelType, @NonNull String gameId, @NonNull final CGGameMaintainStatusListener cgGameMaintainStatusListener) {
        // Builds a combined status by chaining two calls of this class. It fetches the game list,
        // reshapes each entry, then asks for service status and merges it in before answering
        // once.
        this.requestGameList(uin, token, channelType, gameId, new CGGameListResultListener() {
            @Override
            public void onError(int errorModule, int errorCode, int subErrorCode) {
                cgGameMaintainStatusListener.onError(errorModule, errorCode, subErrorCode);
            }

            @Override
            public void onSuccess(@NonNull String gameInfos) {
                try {
                    JSONObject jsonObject = new JSONObject(gameInfos);
                    // Each game_infos entry must have game_id, real_status, online_time and
                    // offline_time. Any missing key throws and abandons the whole conversion.
                    JSONArray game_infos = jsonObject.getJSONArray("game_infos");
                    final JSONObject respInfo = new JSONObject();
                    final JSONArray data = new JSONArray();
                    // For an entry with game_id "g1", real_status 1, online_time "t1" and
                    // offline_time "t2", the output item is gameId "g1", gameStatus 1, onlineTime
                    // "t1", offlineTime "t2". Items are appended to data in the same order as the
                    // entries.
                    for (int i = 0; i < game_infos.length(); i++) {
                        JSONObject gameItem = game_infos.getJSONObject(i);
                        JSONObject itemJson = new JSONObject();
                        itemJson.put("gameId", gameItem.getString("game_id"));
                        itemJson.put("gameStatus", gameItem.getInt("real_status"));
                        itemJson.put("onlineTime", gameItem.getString("online_time"));
                        itemJson.put("offlineTime", gameItem.getString("offline_time"));
                        data.put(itemJson);
                    }
                    respInfo.put("data", data);

                    // checkServiceStatus calls its listener before returning, so respInfo already
                    // holds the service fields when onSuccess runs below. If it reports an error,
                    // those fields are simply absent from the answer.
                    StartSdkManager.this
                            .checkServiceStatus("", new CGServiceStatusListener() {
                                @Override
                                public void onSuccess(boolean enabled, int realStatus, long onlineTime, long offlineTime,
                                                      boolean enabled_game, int gameRealStatus, long gameOnlineTime, long gameOfflineTime,
                                                      long serverTime) {
                                    try {
                                        respInfo.put("serviceAvailable", enabled);
                                        respInfo.put("serviceStatus", realStatus);
                                        respInfo.put("serviceOnlineTime", onlineTime);
                                        respInfo.put("serviceOfflineTime", offlineTime);
                                        respInfo.put("serverTime", serverTime);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(int errorModule, int errorCode, int subErrorCode) {

                                }
                            });
                    // respInfo is serialized once, after both stages. A JSONException during the
                    // conversion skips this line, and neither listener callback is made.
                    cgGameMaintainStatusListener.onSuccess(respInfo.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void checkAreaSupported(@NonNull CGAreaSupportedListener listener) {
        String checkAreaSupported = StartNativeManager.nativeCheckCurrentAreaSupported();
        ErrorInfo errorInfo = new ErrorInfo(checkAreaSupported);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(), errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(checkAreaSupported);
                // availableStatus is a nested JSON string whose available flag is the answer.
                // Event 25005 records it as 1 or 0 before the listener is called, and event 25004
                // then records the native error code in every case.
                String areaSupportedStatus = json.getString("availableStatus");
                JSONObject areaSupportedJson = new JSONObject(areaSupportedStatus);

                boolean areaSupported = areaSupportedJson.getBoolean("available");

                int event_value = areaSupported ? 1 : 0;

                // 上报区域状态
                EventReporter.reportCommon(25005, event_value, "start area status",
                        event_value == 0 ? "not available" : "available");

                listener.onSuccess(areaSupported);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50007, 0,
                        "area supported parse failed." + "e=" + e);
                listener.onError(6, 50007, 0);
            }
        }

        // 上报区域检查结果
        EventReporter.reportCommon(25004, errorInfo.getErrorCode(), "start area check",
                (errorInfo.getErrorCode() == 0) ? "success" : "fail");
    }

    /**
     * 执行性能测试
     */
    public void runPerformanceTest(@NonNull CGBlackListListener cgBlackListListener) {
        // 未初始化时，不进行性能测试，不处理回调
        if (state == SdkState.START_SDK_STATE_NONE) {
            // Before init, or after unInit, the method returns without calling the listener.
            return;
        }

        // type ends as 1 or 2. It is stored as the game video_codec setting and passed to
        // onSuccess together with the result of the last test run.
        int type;
        int result = 0;

        // 系统版本 < 8.0时，只可能测试tinyh264
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below API level 26 (Android 8.0), only the .264 asset is tested, with codec type 1.
            result = runDecodeTest("decode_perf_1080_30.264", 1, 1920, 1080, 30);
            type = 1;
            SettingsManager.getInstance().setSetting("game", "video_codec", String.valueOf(type));
            cgBlackListListener.onSuccess(type, result, "performance test finish.");
            return;
        }

        // 查询黑名单，判断是否需要测试tinyh265
        boolean inBlackList = StartNativeManager.nativeCheckH265BlackList();

        // 只测试tinyh264
        if (inBlackList) {
            // A device on the native blacklist skips the .265 test entirely and settles on type 1.
            result = runDecodeTest("decode_perf_1080_30.264", 1, 1920, 1080, 30);
            type = 1;
            SettingsManager.getInstance().setSetting("game", "video_codec", String.valueOf(type));
            cgBlackListListener.onSuccess(type, result, "performance test finish.");
            return;
        }

        // 测试tinyh265
        result = runDecodeTest("decode_perf_1080_30.265", 2, 1920, 1080, 30);
        // tinyh265测试成功，返回成功
        if (result == 0) {
            // Worked path: an API 30 device not on the blacklist whose .265 test returns 0 ends
            // here with type 2 and result 0. Any non-zero result, including -1 when the asset
            // cannot be read, falls through to the .264 test.
            type = 2;
            SettingsManager.getInstance().setSetting("game", "video_codec", String.valueOf(type));
            cgBlackListListener.onSuccess(type, result, "performance test finish.");
            return;
        }

        // 测试tinyh264
        result = runDecodeTest("decode_perf_1080_30.264", 1, 1920, 1080, 30);
        // onSuccess is called even when this last test fails, so the result argument, not the
        // choice of callback, tells whether decoding passed.
        type = 1;
        SettingsManager.getInstance().setSetting("game", "video_codec", String.valueOf(type));
        cgBlackListListener.onSuccess(type, result, "performance test finish.");
    }

    /**
     * 解码性能测试
     * @param assetFile 测试文件
     * @param codecType 编码类型
     * @param width 画面宽度
     * @param height 画面高度
     * @param bitrate 码率
     * @return 测试结果，读取测试文件失败时为-1
     */
    private int runDecodeTest(String assetFile, int codecType,
                               int width, int height, int bitrate) {
        // 先读入测试流内容
        int result = -1;
        // result starts at -1 and keeps that value when opening or reading the asset throws
        // IOException, because the native test is then never reached.
        InputStream inputStream;
        ByteArrayOutputStream byteArrayOutputStream;
        try {
            // The asset is opened through the stored context, which init sets;
            // runPerformanceTest's state check keeps that order.
            inputStream = context.getAssets().open(assetFile);
            byteArrayOutputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[inputStream.available()];
            int length;
            while((length=inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, length);
            }

            inputStream.close();

            // 送入测试流内容，执行解码性能测试
            result = StartNativeManager.nativeDoDecodePerformanceTest(buffer, buffer.length, codecType, width, height, bitrate);
            // Only a completed native test logs its result; an IOException leaves just a printed
            // stack trace.
            Logger.debug("decode perf. result=" + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 设置属性并启动游戏
     *
     * @param uin 用户唯一id
     * @param gameId 游戏ID
     * @param userAuthCode 用户授权码
     * @param channelType 渠道
     * @param token token
     * @param zoneId 分区ID
     * @param cgGameStatusListener 游戏回调
     */
    public boolean startGame(@NonNull String uin,
                          @NonNull String gameId,
                          @Nullable String userAuthCode,
                          @Nullable String channelType,
                          @NonNull String token,
                          @NonNull String zoneId,
                             @NonNull CGGameStatusListener cgGameStatusListener) {
        // 未初始化时，不支持启动游戏
        if (state == SdkState.START_SDK_STATE_NONE) {
            // Returns false without touching the listener when init has not succeeded.
            Logger.warn("start game when state is error.");
            return false;
        }

        Logger.debug("start game enter.");
        // Set before any later check that could return, so it changes even when this call returns
        // false because the socket is missing.
        StartEventLooper.gameId = gameId;

        // 当前一个游戏实例存在时，判断是否可重连，能重连直接重连
        if (gameInstance != null) {
            Logger.info("start game when last instance exist.");
            // An existing session is reused only when native code says this user can reconnect to
            // this game and state is already START. The new listener is then attached,
            // notifyStatusChanged is called, and no new session is created. Otherwise the old
            // session is stopped with reason 0 before being replaced.
            if (StartNativeManager.nativeCheckIfCanReconnect(uin, gameId) &&
                    state == SdkState.START_SDK_START) {
                gameInstance.setStatusListener(cgGameStatusListener);
                gameInstance.notifyStatusChanged();
                return true;
            }

            stopGame(0);
        }

        // create game instance
        gameInstance = new GameSessionManager(cgGameStatusListener);
        // When the socket is null, the new session object is already stored but is neither
        // registered nor initialized, and state is left unchanged.
        if (localSocket == null) {
            Logger.warn("start local socket is null obj.");
            return false;
        }

        // 将gameInstance添加为本地socket的监听者
        localSocket.addListener(gameInstance);

        // init game instance
        gameInstance.init(context);

        // Bugly用户信息
        BuglyUtils.putUserData(context, "StartGameId", gameId);

        // The native reconnect check is asked again for the new session, so a reconnectable game
        // is rejoined even when no session object existed before this call.
        if (StartNativeManager.nativeCheckIfCanReconnect(uin, gameId)) {
            Logger.debug("reconnect game instance.");
            gameInstance.reconnectGame(uin, gameId);
        } else {
            Logger.debug("create new game instance.");

            // start game
            if (userAuthCode == null) {
                // Choosing the start call: with userAuthCode and channelType both null, startGame
                // is used. With userAuthCode null and channelType "x", startGameWithAuthInfo is
                // used. Any non-null userAuthCode selects startGameWithZoneId, and channelType is
                // then not used.
                if (channelType == null) {
                    gameInstance.startGame(uin, gameId, token, zoneId);
                } else {
                    gameInstance.startGameWithAuthInfo(uin, gameId, channelType, token, zoneId);
                }
            } else {
                gameInstance.startGameWithZoneId(uin, gameId, userAuthCode, token, zoneId);
            }
        }
        // State becomes START on both the reconnect and the fresh-start path.
        state = SdkState.START_SDK_START;
        return true;
    }

    /**
     * Sets the listener and then calls the session's doBandwidthTest. Without a session it returns
     * with no callback.
     */
    public void pauseGameWithListener(@NonNull CGGameStatusListener cgGameStatusListener) {
        if (gameInstance == null) {
            return;
        }
        gameInstance.setStatusListener(cgGameStatusListener);
        gameInstance.doBandwidthTest();
    }

    public void sendCommand(@NonNull String command,
                           @NonNull CGGameStatusListener cgkGameStatusListener) {
        if (gameInstance == null) {
            return;
        }
        gameInstance.setStatusListener(cgkGameStatusListener);
        // command is passed unchanged to the session's scheduleGameWithZoneId after the listener
        // is set.
        gameInstance.scheduleGameWithZoneId(command);
    }

    /**
     * Stops play but leaves gameInstance set, so the forwarders still reach the stopped session
     * until startGame replaces it or unInit clears it.
     */
    public void stopGame(int stopReason) {
        Preconditions.checkNotNull(gameInstance, "stopGame when gameManagerWrapper is null");
        if (gameInstance != null) {
            gameInstance.stopPlayManually(stopReason);
            Logger.debug("stop game finish!!!!!!!!!!!!");
        }
    }

    public void playGameWithGameView(@NonNull StartGameView startGameView,
                                     @NonNull CGGameStatusListener cgGameStatusListener) {
        // Checks only the session, not state, before attaching the view. A missing session reports
        // status 36, as showGame does.
        Preconditions.checkNotNull(gameInstance,
                "playGameWithGameView when gameManagerWrapper is null");

        if (gameInstance == null) {
            Logger.warn("play Game With GameView. game instance invalid.");
            cgGameStatusListener.onGameStatus(36, "");
            return;
        }
        gameInstance.setStatusListener(cgGameStatusListener);
        gameInstance.attachGameView(startGameView);
    }

    public void scaleView(float scale) {
        Preconditions.checkNotNull(gameInstance, "scaleView when gameManagerWrapper is null");
        if (gameInstance != null) {
            // scale is forwarded unchanged, and only while a session exists.
            gameInstance.scaleView(scale);
        }
    }

    public void zoomView(int axisX, int axisY, float scale) {
        Preconditions.checkNotNull(gameInstance, "zoomView when gameManagerWrapper is null");
        if (gameInstance != null) {
            // The point and scale are forwarded together to the session.
            gameInstance.zoomView(axisX, axisY, scale);
        }
    }

    public void setCursorImageSize(int width, int height) {
        Preconditions.checkNotNull(gameInstance,
                "setCursorImageSize when gameManagerWrapper is null");
        if (gameInstance != null) {
            // The size is forwarded to the session only; this class keeps no copy.
            gameInstance.setCursorImageSize(width, height);
        }
    }

    public void setCustomCursorImage(Drawable drawable) {
        Preconditions.checkNotNull(gameInstance,
                "setCustomCursorImage when gameManagerWrapper is null");
        if (gameInstance != null) {
            // The drawable is forwarded as given and is not copied here.
            gameInstance.setCustomCursorImage(drawable);
        }
    }

    public void nativeLog(int level, String tag, String file, int line, String body) {
        // Log calls made before init or after unInit are dropped, because the native logger is
        // only called while state is not NONE.
        if (state == SdkState.START_SDK_STATE_NONE) {
            return;
        }
        StartNativeManager.nativeLog(level, tag, file, line, body);
    }

    public void reportEvent(String eventCode, Map<String, String> properties) {
        // An empty event code is ignored; any other code goes to reportBeacon with its properties
        // as given.
        if (!eventCode.isEmpty()) {
            EventReporter.reportBeacon(eventCode, properties);
        }
    }

    /**
     * Pass-through to the same reporter the SDK uses for its own numbered events.
     */
    public void reportStats(int eventId, int errorCode, String message, String result) {
        EventReporter.reportCommon(eventId, errorCode, message, result);
    }

    /**
     * 获取反馈url
     *
     * @param accessToken  token
     * @param userAgent os版本等
     * @param custom  自定义字段
     * @param urlShowType  url展示方式
     * @param startFeedbackUrlListener 回调查询
     */
    public void getFeedbackUrlWithAuth(@NonNull String accessToken,
                                           @NonNull String userAgent,
                                           @Nullable String custom,
                                           int urlShowType,
                                           @NonNull CGStartFeedbackUrlListener startFeedbackUrlListener) {
        // Two native steps. userAgent is first turned into a query fragment, then the assembled
        // URL is passed with accessToken to be authorized. A failure at either step ends in one
        // onError call and no onSuccess.
        String encryptedParamsResult = StartNativeManager.nativeEncryptFeedbackParams(userAgent);
        ErrorInfo errorInfo = new ErrorInfo(encryptedParamsResult);
        if (errorInfo.getErrorCode() != 0) {
            startFeedbackUrlListener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
            return;
        }

        String feedbackEncryptedParams;
        try {
            JSONObject json = new JSONObject(encryptedParamsResult);
             feedbackEncryptedParams = (String) json.get("feedbackEncryptedParams");
        } catch (JSONException e) {
            Logger.reportErrorCode(6, 50012, 0,
                    "feedback encrypted param parse failed." + "e=" + e);
            startFeedbackUrlListener.onError(6, 50012, 0);
            return;
        }

        // The fragment is appended straight after the fixed base. custom, when non-null and
        // non-empty, is added verbatim without encoding: fragment "a=1" with custom "x" gives the
        // base followed by "a=1&custom=x".
        StringBuilder url = new StringBuilder("https://h5.aisee.qq.com/index?");
        url.append(feedbackEncryptedParams);

        if (custom != null && !custom.isEmpty()) {
            url.append("&custom=");
            url.append(custom);
        }

        // The authorized URL comes back inside JSON under url. A parse failure here reports 50013,
        // distinct from 50012 for the fragment step.
        String authUrl = StartNativeManager.nativeGetUrlWithAuth(url.toString(), accessToken, urlShowType);

        errorInfo = new ErrorInfo(authUrl);
        if (errorInfo.getErrorCode() != 0) {
            startFeedbackUrlListener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(authUrl);
                String result = (String) json.get("url");
                Logger.debug("get feedback url=" + result);

                startFeedbackUrlListener.onSuccess(result);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50013, 0,
                        "get url with auth failed." + "e=" + e);
                startFeedbackUrlListener.onError(6, 50013, 0);
            }
        }
    }

    /**
     * 获取反馈url
     * @param userAgent user agent
     * @param custom 自定义字段
     * @param urlShowType  url展示方式
     * @param listener 回调
     */
    public void getFeedbackUrl(@NonNull String userAgent,
                                   @Nullable String custom,
                                   int urlShowType,
                                   @NonNull CGStartFeedbackUrlListener listener) {
        // Same assembly as getFeedbackUrlWithAuth, but the final step uses nativeGetUrl with no
        // token, and a parse failure reports 50024.
        String encryptedParamsResult = StartNativeManager.nativeEncryptFeedbackParams(userAgent);
        ErrorInfo errorInfo = new ErrorInfo(encryptedParamsResult);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
            return;
        }

        String feedbackEncryptedParams;
        try {
            JSONObject json = new JSONObject(encryptedParamsResult);
            feedbackEncryptedParams = (String) json.get("feedbackEncryptedParams");
        } catch (JSONException e) {
            Logger.reportErrorCode(6, 50012, 0,
                    "feedback encrypted param parse failed." + "e=" + e);
            listener.onError(6, 50012, 0);
            return;
        }

        StringBuilder url = new StringBuilder("https://h5.aisee.qq.com/index?");
        url.append(feedbackEncryptedParams);

        if (custom != null && !custom.isEmpty()) {
            url.append("&custom=");
            url.append(custom);
        }

        String authUrl = StartNativeManager.nativeGetUrl(url.toString(), urlShowType);

        errorInfo = new ErrorInfo(authUrl);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(authUrl);
                String result = (String) json.get("url");
                Logger.debug("get feedback url=" + result);

                listener.onSuccess(result);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50024, 0,
                        "get url without auth failed." + "e=" + e);
                listener.onError(6, 50024, 0);
            }
        }
    }

    /**
     * 获取跳转url
     * @param userAgent 原始url
     * @param custom 授权token
     * @param urlShowType url展示方式
     * @param startRedirectUrlListener 回调查询
     */
    public void getRedirectUrlWithAuth(@NonNull String userAgent,
                                           @NonNull String custom,
                                            int urlShowType,
                                           CGStartRedirectUrlListener startRedirectUrlListener) {
        // userAgent and custom fill the same two string positions of nativeGetUrlWithAuth that
        // getFeedbackUrlWithAuth fills with the assembled URL and accessToken.
        String authUrl = StartNativeManager.nativeGetUrlWithAuth(userAgent, custom, urlShowType);

        ErrorInfo errorInfo = new ErrorInfo(authUrl);
        if (errorInfo.getErrorCode() != 0) {
            startRedirectUrlListener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(authUrl);
                String result = (String) json.get("url");
                String expire = (String) json.get("expire");

                Logger.debug("get start redirectUrl = " + result);
                // expire arrives as a JSON string and is converted with Integer.parseInt. Only
                // JSONException is caught here, so a non-numeric value throws
                // NumberFormatException to the caller.
                int currentExpire = Integer.parseInt(expire);
                startRedirectUrlListener.onSuccess(result, currentExpire);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50014, 0,
                        "get url with auth failed." + "e=" + e);
                startRedirectUrlListener.onError(6, 50014, 0);
            }
        }
    }

    /**
     * 获取防沉迷登录接口
     * @param uin 用户唯一id
     * @param token token
     * @param gameId 游戏唯一ID
     * @param listener 回调接口
     */
    public void judgeChildProtectLogin(@NonNull String uin,
                                           @NonNull String token,
                                           @NonNull String gameId,
                                       CGStartChildProtectListener listener) {
        String childUserLogin = StartNativeManager.nativeChildProtectJudgeLogin(uin, token, gameId);

        ErrorInfo errorInfo = new ErrorInfo(childUserLogin);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(childUserLogin);

                int action = json.getInt("action");
                // ok is true exactly when action is 1, and that case leads to onProtectInstruction
                // with the type, msg, url, rule_name and trace_id fields. Any other action, for
                // example 0, calls onOK and reads nothing else.
                boolean ok = (action == 1) ? true : false;
                if (!ok) {
                    listener.onOK();
                } else {
                    int type = json.getInt("type");
                    String msg = json.getString("msg");
                    String url = json.getString("url");
                    String ruleName = json.getString("rule_name");
                    String traceId = json.getString("trace_id");

                    listener.onProtectInstruction(type, msg, url, ruleName, traceId);
                }
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50018, 0,
                        "get child protect failed. " + "e=" + e);
                listener.onError(6, 50018, 0);
            }
        }
    }

    /**
     * 上报防沉迷执行接口
     * @param uin 用户唯一id
     * @param token token
     * @param gameId 游戏唯一ID
     * @param ruleName 规则
     * @param traceId 追踪id
     */
    public void reportChildProtectExecute(@NonNull String uin,
                                           @NonNull String token,
                                            @NonNull String gameId,
                                            @NonNull String ruleName,
                                            @NonNull String traceId) {
        // Pass-through to native code with no result or callback.
        StartNativeManager.nativeChildProtectReportExecute(uin, token, gameId, ruleName, traceId);
    }

    /**
     * 发送游戏向客户端大厅自定义通道透传的数据
     * @param data 透传数据
     */
    public void sendChannelData(byte[] data) {
        // The whole array is sent, with its length taken from data.length; a null array throws
        // NullPointerException here.
        StartNativeManager.nativeSendStartChannelData(data, data.length);
    }

    public void clearReconnectInfo() {
        // Pass-through to native code, with no state check and no callback.
        StartNativeManager.nativeClearUserReconnectInfo();
    }

    public void getProductList(@NonNull String uin, @NonNull String game_id, CGStartProductListListener listener) {
        String gameList = StartNativeManager.nativeGetStartProductList(uin, game_id);

        ErrorInfo errorInfo = new ErrorInfo(gameList);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(gameList);

                // product_list is passed on as a string without further parsing, and a failure
                // reports 50019.
                String value = json.getString("product_list");
                listener.onSuccess(value);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50019, 0,
                        "get start product failed. " + "e=" + e);
                listener.onError(6, 50019, 0);
            }
        }
    }

    public void getMiniProgramQrCode(@NonNull String page,int expireHours, @NonNull String envVersion, @NonNull String scene, @NonNull String width, CGStartMiniProgramQrCodeListener listener) {
        // All arguments, including width as a string, go to native code unchanged. On success the
        // listener gets the mini_program_expire integer and the mini_program_qr string.
        String qrCode = StartNativeManager.nativeGetMiniProgramQrCode(page, expireHours, envVersion, scene, width);

        ErrorInfo errorInfo = new ErrorInfo(qrCode);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(qrCode);

                int expire = json.getInt("mini_program_expire");
                String title = json.getString("mini_program_qr");
                listener.onSuccess(expire, title);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50020, 0,
                        "get mini program qr code failed. " + "e=" + e);
                listener.onError(6, 50020, 0);
            }
        }
    }

    public void enumerateGameControllers(@NonNull CGGameControllerListener listener) {
        String enumResult = StartNativeManager.nativeEnumerateGameController();

        ErrorInfo errorInfo = new ErrorInfo(enumResult);
        if (errorInfo.getErrorCode() != 0) {
            listener.onError(errorInfo.getErrorModule(), errorInfo.getErrorCode(),
                    errorInfo.getSubCode());
        } else {
            try {
                JSONObject json = new JSONObject(enumResult);

                // The total, local and remote counts are read as separate fields, and this method
                // does not check that they add up. The controller details stay an unparsed string.
                int count = json.getInt("game_controller_count");
                int local_count = json.getInt("game_controller_local_count");
                int remote_count = json.getInt("game_controller_remote_count");
                String enumInfo = json.getString("game_controller_info");
                listener.onSuccess(count, local_count, remote_count, enumInfo);
            } catch (JSONException e) {
                Logger.reportErrorCode(6, 50021, 0,
                        "enum game controller info failed. " + "e=" + e);
                listener.onError(6, 50021, 0);
            }
        }
    }

    /**
     * 是否接受远程输入法的事件
     * @param enable true or false
     */
    public void enableAcceptRemoteInputEvent(boolean enable) {
        // Pass-through to native code, with no check of state or session.
        StartNativeManager.nativeEnableAcceptRemoteInputEvent(enable);
    }

    /**
     * 获取SDK版本号
     *
     * @return 返回SDK版本号
     */
    public String getSdkVersion() {
        // Returns the same constant that init reports to analytics and crash data.
        return SDK_VERSION;
    }

    /**
     * Lifecycle values held in state; of these, this class assigns NONE, INIT and START.
     */
    public enum SdkState {
        START_SDK_STATE_NONE,
        START_SDK_INIT,
        START_SDK_START,
        START_SDK_STOP,
    }

    /**
     * Holds the shared instance, created when the holder class is first initialized. That is the
     * first getInstance call unless other code touches the class earlier. The field is public and
     * not final.
     */
    public static class InstanceHolder {
        public static StartSdkManager instance = new StartSdkManager();

        public static StartSdkManager get() {
            return instance;
        }
    }
}
