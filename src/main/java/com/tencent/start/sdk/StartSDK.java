/*
 * Static entry point of the SDK. Apart from getVersion, which reads BuildConfig.SDK_VERSION, and
 * the two nested event holders, each method forwards its arguments to the StartSdkManager
 * singleton. Some do so under a different manager method name, and some fill in default values.
 * The class holds no state of its own beyond the VERSION constant, so every call depends on
 * whatever the singleton currently holds. Results mostly come back through listener arguments;
 * only the startGame variants and getCurrentTickCount return values.
 */
package com.tencent.start.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.start.sdk.game.StartSdkManager;

import java.util.Map;

public class StartSDK {
    /**
     * Holds the same literal as BuildConfig.SDK_VERSION, but getVersion reads BuildConfig, so
     * editing only this constant would not change what getVersion returns.
     */
    public static final String VERSION = "0.10.203.3838";

    /**
     * 初始化 SDK
     *
     * @param context 当前 Activity上下文
     */
    public static void init(@NonNull Context context, int channelId, @NonNull CGInitResultListener listener) {
        // Fills the manager's seven-argument init with "AndroidPhone" in the third slot, the slot
        // the seven-argument overload fills with token, empty strings for vertical and
        // channelVersion, and appId 0.
        StartSdkManager.getInstance().init(context, channelId, "AndroidPhone", "", "",  0, listener);
    }

    /**
     * 初始化 SDK
     *
     * @param context 当前 Activity上下文
     * @param channelId 渠道ID
     * @param usrPlatform 平台类型
     */
    public static void init(@NonNull Context context, int channelId, @NonNull String usrPlatform, @NonNull CGInitResultListener listener) {
        // Same defaults as the two-parameter form, except that usrPlatform occupies the third slot
        // instead of "AndroidPhone".
        StartSdkManager.getInstance().init(context, channelId, usrPlatform, "",  "", 0, listener);
    }

    /**
     * 初始化 SDK
     *
     * @param context 当前 Activity上下文
     */
    public static void init(@NonNull Context context, int channelId, @NonNull String token, @Nullable String vertical, @NonNull String channelVersion,  int appId, @NonNull CGInitResultListener listener) {
        // Straight pass-through in the same order; only vertical is annotated as nullable.
        StartSdkManager.getInstance().init(context, channelId, token, vertical, channelVersion, appId, listener);
    }

    /**
     * 销毁 SDK 实例
     */
    public static void unInit() {
        StartSdkManager.getInstance().unInit();
    }

    /**
     * 提交绑定码
     *
     * @param code 授权码
     */
    public static void requestStartTempTokenByCode(int channelId, @NonNull String code, @NonNull CGStartTempTokenListener listener) {
        // channelId and the code go to the manager's requestTempToken, and the outcome arrives
        // through the listener.
        StartSdkManager.getInstance().requestTempToken(channelId, code,  listener);
    }

    /**
     * 授权登录
     *
     * @param idType 用户id
     * @param token 用户token
     * @param extraInfo 额外字段
     * @param listener 登录回调
     */
    public static void loginAuthByPassword(@NonNull String idType, @NonNull String token, @NonNull String extraInfo, @NonNull CGAuthorizedResultListener listener) {
        // The three login methods below differ only in which manager auth method receives the
        // credentials; each reports through a CGAuthorizedResultListener.
        StartSdkManager.getInstance().authByPassword(idType, token, extraInfo, listener);
    }

    /**
     * 授权登录
     *
     * @param code 微信授权获取到的code
     */
    public static void loginAuthByWXCode(@NonNull String code, @NonNull CGAuthorizedResultListener listener) {
        StartSdkManager.getInstance().authByWXCode(code, listener);
    }

    /**
     * 授权登录
     *
     * @param code QQ授权获取到的code
     */
    public static void loginAuthByQQCode(@NonNull String code, @NonNull CGAuthorizedResultListener listener) {
        StartSdkManager.getInstance().authByQQCode(code, listener);
    }

    /**
     * 授权登录
     */
    public static void loginByIDIP(@NonNull String iDipId, @NonNull String iDipArea, @NonNull String iDipToken, @NonNull String appId, @NonNull  CGAuthorizedResultListener listener) {
        // All four IDIP values are Strings, so the manager receives them strictly in the order id,
        // area, token, appId.
        StartSdkManager.getInstance().authByIdip(iDipId, iDipArea, iDipToken, appId, listener);
    }

    /**
     * 授权登录
     *
     * @param token 临时授权码
     */
    public static void loginAuthByToken(@NonNull String token, @NonNull  CGAuthorizedResultListener listener) {
        StartSdkManager.getInstance().authByToken(token, listener);
    }

    /**
     * 授权登录
     *
     * @param openId open id
     * @param accessToken access token
     */
    public static void loginAuth(@NonNull String openId, @NonNull String accessToken, @NonNull CGAuthorizedResultListener listener) {
        // The four loginAuth overloads take only Strings before the listener, so the compiler
        // picks one purely by count. Two strings go to authByOpenId, three to authByOpenIdGameId,
        // four to authBy3rdOpenIdGameId and one to authByAuthCode. A new overload with the same
        // count of Strings would not compile.
        StartSdkManager.getInstance().authByOpenId(openId, accessToken, listener);
    }

    /**
     * 授权登录
     *
     * @param accessToken QQ、微信登录授权凭证
     * @param idType 登录方式
     * @param openId QQ、微信的openId
     */
    public static void loginAuth(@NonNull String openId, @NonNull String accessToken, @NonNull String idType, @NonNull CGAuthorizedResultListener listener) {
        // Swapping openId and accessToken at a call site would still compile, because every
        // parameter here is a String.
        StartSdkManager.getInstance().authByOpenIdGameId(openId, accessToken, idType, listener);
    }

    /**
     * 授权登录
     *
     * @param openId open id
     * @param accessToken access token
     * @param appId app id
     * @param tempToken temp token
     */
    public static void loginAuth(@NonNull String openId, @NonNull String accessToken, @NonNull String appId, @NonNull String tempToken, @NonNull CGAuthorizedResultListener listener) {
        StartSdkManager.getInstance().authBy3rdOpenIdGameId(openId, accessToken, appId, tempToken, listener);
    }

    /**
     * 授权登录
     *
     * @param authCode 授权码
     */
    public static void loginAuth(@NonNull String authCode, @NonNull CGAuthorizedResultListener listener) {
        StartSdkManager.getInstance().authByAuthCode(authCode, listener);
    }

    /**
     * 清理登录玩家编号
     */
    public static void clearUserInfo() {
        // Forwards to the manager's clearReconnectInfo.
        StartSdkManager.getInstance().clearReconnectInfo();
    }

    /**
     * 关闭云游戏
     */
    public static void stopGame() {
        // Passes 0 as finalAlertMessage; the int overload passes the caller's value unchanged.
        StartSdkManager.getInstance().stopGame(0);
    }

    /**
     * 关闭云游戏 并设置完成后的提示消息
     */
    public static void stopGame(int finalAlertMessage) {
        StartSdkManager.getInstance().stopGame(finalAlertMessage);
    }

    /**
     * 开启/接触 隐藏虚拟鼠标的功能
     */
    public static void setVirtualCursorEnabled(boolean enable) { StartSdkManager.getInstance().setVirtualCursorEnabled(enable); }

    /**
     * Fills the manager's startGame by position. testRemark goes in the slot the other overloads
     * give gameId, null goes in the zoneId slot, authData takes the fourth slot that the others
     * pass as null, and appVersion takes the slot where the others pass libapp.
     */
    public static boolean startGameWithAuthInfo(@NonNull String openId, @NonNull String testRemark, @NonNull String appVersion, @NonNull String payType, @Nullable String authData, @NonNull CGGameStatusListener listener) {

        return StartSdkManager.getInstance().startGame(openId, testRemark, null, authData, appVersion, payType, listener);

    }

    /**
     * 启动云游戏
     *
     * @param openId 用户 ID
     * @param gameId 游戏 ID
     * @param zoneId 大区 ID
     * @param libapp 大包标识
     * @param payType 充值方式
     * @param listener 云游戏状态回调
     */
    public static boolean startGame(@NonNull String openId, @NonNull String gameId, @NonNull String zoneId, @NonNull String libapp, @NonNull String payType, @NonNull CGGameStatusListener listener) {

        // Passes zoneId through and null in the fourth slot, and returns the manager's boolean
        // unchanged.
        return StartSdkManager.getInstance().startGame(openId, gameId, zoneId, null, libapp, payType, listener);

    }

    public static boolean startGame(@NonNull String openId, @NonNull String gameId, @NonNull String libapp, @NonNull String payType, @NonNull CGGameStatusListener listener) {

        // Same as the six-argument form, but with null for zoneId as well.
        return StartSdkManager.getInstance().startGame(openId, gameId, null, null, libapp, payType, listener);

    }

    /**
     * 和展示游戏视图配合使用
     *
     * @param listener 启动回调
     */
    public static void playGame(@NonNull CGGameStatusListener listener) {
        // Only the listener is passed; playGameWithGameView and showGame also hand over the
        // StartGameView.
        StartSdkManager.getInstance().playGame(listener);
    }

    /**
     * 把 SDK 的游戏视图添加到当前 Activity
     *
     * @param gameView 展示游戏视频的视图
     * @param listener 启动回调
     */
    public static void playGameWithGameView(@NonNull StartGameView gameView, @NonNull CGGameStatusListener listener) {
        StartSdkManager.getInstance().playGameWithGameView(gameView, listener);
    }

    /**
     * 设置页面显示
     *
     * <p>在暂停游戏后的显示界面
     * <p>和游戏结束后的显示界面
     */
    public static void showGame(@NonNull StartGameView gameView, @NonNull CGGameStatusListener listener) {
        StartSdkManager.getInstance().showGame(gameView, listener);
    }

    /**
     * 暂停游戏
     */
    public static void suspendGame() {
        StartSdkManager.getInstance().suspendGame();
    }

    /**
     * 恢复游戏
     */
    public static void resumeGame() {
        StartSdkManager.getInstance().resumeGame();
    }

    /**
     * 当退出游戏界面之后，再次返回游戏界面之后的逻辑
     * 比如跳转预览页面，之后跳回视频界面 restoreView则会被调用
     */
    public static void restoreView() {
        StartSdkManager.getInstance().restoreView();
    }

    /**
     * 拉起游戏
     */
    public static void scheduleGame(@NonNull CGGameStatusListener listener) {
        // The two scheduleGame overloads reach different manager calls: the listener-only form
        // calls startStream, and the libapp form calls sendCommand.
        StartSdkManager.getInstance().startStream(listener);
    }

    public static void scheduleGame(@NonNull String libapp, @NonNull CGGameStatusListener listener) {
        StartSdkManager.getInstance().sendCommand(libapp, listener);
    }

    public static long getCurrentTickCount() {
        // Returns the manager's value unchanged.
        return StartSdkManager.getInstance().getCurrentTickCount();
    }

    public static String getVersion() {
        // Reads BuildConfig.SDK_VERSION rather than VERSION.
        return BuildConfig.SDK_VERSION;
    }

    public static void enableRemoteInput(boolean enable) {
        // Separate from enableRemoteInputService, which reaches a different manager method.
        StartSdkManager.getInstance().enableAcceptRemoteInputEvent(enable);
    }

    /**
     * 设置缩放/移动开始点
     */
    public static void zoomMoveBegin(int xPos, int yPos) {
        // zoomMoveBegin, zoomMoveView and zoomMoveEnd are independent forwards; this class keeps
        // no record of whether a move is in progress.
        StartSdkManager.getInstance().zoomMoveBegin(xPos, yPos);
    }

    /**
     * 设置缩放/移动结束点
     */
    public static void zoomMoveEnd() {
        StartSdkManager.getInstance().zoomMoveEnd();
    }

    /**
     * 设置移动点的位置
     */
    public static void zoomMoveView(int xPos, int yPos) {
        StartSdkManager.getInstance().zoomMoveView(xPos, yPos);
    }

    /**
     * 缩放/移动画面
     * @param xPos x轴缩放点位置
     * @param yPos y轴缩放点位置
     * @param radio 缩放比例
     */
    public static void zoomView(int xPos, int yPos, float radio) {
        // xPos, yPos and radio are passed unchanged, with no range check here.
        StartSdkManager.getInstance().zoomView(xPos, yPos, radio);
    }

    public static void reportEvent(String eventId, Map<String, String> mapVals) {
        // The map is passed as given, with no null check in this method.
        StartSdkManager.getInstance().reportEvent(eventId, mapVals);
    }

    public static void scaleView(float fPercent) {
        // fPercent is forwarded as is, with no clamping here.
        StartSdkManager.getInstance().scaleView(fPercent);
    }

    /**
     * 发送startSdk的渠道消息
     */
    public static void sendStartChannelData(@NonNull byte[] data) {
        StartSdkManager.getInstance().sendChannelData(data);
    }

    public static void signalViewZoom(boolean touched) {
        // Reaches the same manager call as StartEventLooper.signalViewZoom.
        StartSdkManager.getInstance().signalViewZoom(touched);
    }

    /**
     * Holds one key event: both fields are final and set once in the constructor, and the getters
     * return them unchanged.
     */
    public static class EventRemoteKeyInput {
        public final int  keyCode;
        public final boolean isDown;
        public EventRemoteKeyInput(int keyCode, boolean isDown) {
            this.keyCode = keyCode;
            this.isDown = isDown;
        }

        public int getKeyCode() {
            return keyCode;
        }

        public boolean isDown() {
            return isDown;
        }
    }

    /**
     * Holds a single action string as given, with no null check.
     */
    public static class EventRemoteControl {
        public final String action;

        public EventRemoteControl(String action) {
            this.action = action;
        }

        public String getAction() {
            return this.action;
        }
    }

    /**
     * 取消游玩理由反馈
     */
    public static void childProtectReportExecute(@NonNull String openId,
                                                 @NonNull String extra,
                                                 @NonNull String serviceName,
                                                 @NonNull String disconnectReason,
                                                 @NonNull String sn) {
        // The five Strings are forwarded in the same order to reportChildProtectExecute.
        StartSdkManager.getInstance().reportChildProtectExecute(openId, extra, serviceName, disconnectReason, sn);
    }

    public static void enumerateGameController(@NonNull CGGameControllerListener listener) {
        // Forwards to the manager's enumerateGameControllers.
        StartSdkManager.getInstance().enumerateGameControllers(listener);
    }

    public static void enableRemoteInputService(boolean bEnabled) {
        StartSdkManager.getInstance().enableRemoteInputService(bEnabled);
    }

    public static void checkGameRecoverable(@NonNull String openId, @NonNull String id, @NonNull CGGameRecoverStatusListener listener) {
        // Forwards to checkCanReconnect with openId and id in the same order.
        StartSdkManager.getInstance().checkCanReconnect(openId, id, listener);
    }


    public static void checkCurrentAreaSupported(@NonNull CGAreaSupportedListener listener) {
        StartSdkManager.getInstance().checkAreaSupported(listener);
    }

    public static void checkHardwareSupported(@NonNull CGBlackListListener listener) {
        // Forwards to the manager's runPerformanceTest.
        StartSdkManager.getInstance().runPerformanceTest(listener);
    }

    public static void childProtectJudgeLogin(@NonNull String openId,
                                              @NonNull String serviceName,
                                              @NonNull String extra,
                                              CGStartChildProtectListener listener) {
        // Unlike the String parameters, listener carries no @NonNull annotation; it is forwarded
        // as given.
        StartSdkManager.getInstance().judgeChildProtectLogin(openId, serviceName, extra, listener);
    }

    public static void reportLog(int fromModule, String msg, String detail, int code, String userId) {
        // Forwards to the manager's nativeLog with the arguments in the same order.
        StartSdkManager.getInstance().nativeLog(fromModule, msg, detail, code, userId);
    }

    public static void getStartUserInfo(@NonNull String openId, @NonNull CGStartUserInfoListener listener) {
        StartSdkManager.getInstance().getUserInfo(openId, listener);
    }

    public static void getStartRedirectUrl(@NonNull String openId,
                                           @NonNull String url,
                                           int pageFlag,
                                           CGStartRedirectUrlListener listener) {
        // pageFlag is an int forwarded untouched to getRedirectUrlWithAuth.
        StartSdkManager.getInstance().getRedirectUrlWithAuth(openId, url, pageFlag, listener);
    }

    public static void getStartProductList(@NonNull String openId, @NonNull String gameId, CGStartProductListListener listener) {
        // Forwards to getProductList; the listener has no @NonNull annotation.
        StartSdkManager.getInstance().getProductList(openId, gameId, listener);
    }

    public static void getStartUserConsumeList(@NonNull String openId, @NonNull CGStartUserConsumeListListener listener) {
        // The user query methods below each forward openId and the listener to the manager method
        // with the matching name.
        StartSdkManager.getInstance().getUserConsumeList(openId, listener);
    }

    public static void notifyClientRechargeCompleted() {
        StartSdkManager.getInstance().notifyRechargeCompleted();
    }

    public static void getStartUserPresentActivityTime(@NonNull String openId, @NonNull CGStartUserPresentActivityTimeListener listener) {
        StartSdkManager.getInstance().getUserPresentActivityTime(openId, listener);
    }

    public static void getStartUserTimeInfo(@NonNull String openId, @NonNull CGStartUserTimeInfoListener listener) {
        StartSdkManager.getInstance().getUserTimeInfo(openId, listener);
    }

    public static void getStartUserTimeList(@NonNull String openId, @NonNull CGStartUserTimeListListener listener) {
        StartSdkManager.getInstance().getUserTimeList(openId, listener);
    }

    public static void getMiniProgramQrCode(@NonNull String skip,
                                            int expireTime,
                                            @NonNull String width,
                                            @NonNull String openid,
                                            @NonNull String scene,
                                            @NonNull CGStartMiniProgramQrCodeListener listener) {
        StartSdkManager.getInstance().getMiniProgramQrCode(skip, expireTime, width, openid, scene, listener);
    }

    public static void requestFeedbackUrl(@NonNull String openId,
                                          @Nullable String extendValue,
                                          int feedbackFlag,
                                          @NonNull CGStartFeedbackUrlListener listener) {
        // Without idType this reaches getFeedbackUrl; the overload with idType reaches
        // getFeedbackUrlWithAuth. extendValue may be null in both.
        StartSdkManager.getInstance().getFeedbackUrl(openId, extendValue,feedbackFlag, listener);
    }

    public static void requestFeedbackUrl(@NonNull String openId,
                                          @NonNull String idType,
                                          @Nullable String extendValue,
                                          int feedbackFlag,
                                          @NonNull CGStartFeedbackUrlListener listener) {
        StartSdkManager.getInstance().getFeedbackUrlWithAuth(openId, idType,extendValue,feedbackFlag, listener);
    }

    public static void requestChangeVideoSettings() {
        StartSdkManager.getInstance().requestChangeVideoSettings();
    }

    public static void requestGameList(@NonNull String channel,
                                       @NonNull String channelUserId,
                                       @NonNull String gameId,
                                       @NonNull String gameVersion,
                                       @NonNull  CGGameListResultListener listener) {
        // The four identifying Strings are forwarded in the same order to the manager.
        StartSdkManager.getInstance().requestGameList(channel, channelUserId,gameId,gameVersion, listener);
    }

    public static void requestGameMaintainStatus(@NonNull String channel,
                                                 @NonNull String channelUserId,
                                                 @NonNull String gameId,
                                                 @NonNull String gameVersion,
                                                 @NonNull CGGameMaintainStatusListener listener) {
        // Uses the same four-String order as requestGameList, but calls getGameMaintainStatus.
        StartSdkManager.getInstance().getGameMaintainStatus(channel, channelUserId,gameId,gameVersion, listener);
    }

    public static void doBandwidthTest(@NonNull CGGameStatusListener listener) {
        // Forwards to the manager's pauseGameWithListener.
        StartSdkManager.getInstance().pauseGameWithListener(listener);
    }

    public static void checkZennoRioServiceAvailable(@Nullable String code, @NonNull CGServiceStatusListener listener) {
        // code may be null and is passed to checkServiceStatus unchanged.
        StartSdkManager.getInstance().checkServiceStatus(code, listener);
    }

    public static void reportCommonEvt(int errorCode, int aegisCode, String code, String aegisMsg) {
        // Forwards to reportStats with the arguments in the same order.
        StartSdkManager.getInstance().reportStats(errorCode, aegisCode, code, aegisMsg);
    }

    public static void requestZonelist(@NonNull String gameId, @NonNull CGZoneListResultListener listener) {
        // Forwards to the manager's requestZoneList.
        StartSdkManager.getInstance().requestZoneList(gameId, listener);
    }
}
