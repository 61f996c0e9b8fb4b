/*
 * Acts as the static entry point of a feedback SDK. init stores the context and checks its
 * arguments, then copies the configuration into the GlobalConfig singleton and registers an
 * accelerometer shake listener. The other static methods read or write settings through
 * GlobalConfig and SharedPrefsUtil. They also launch the feedback, log and screenshot activities
 * with new-task intents, and send custom properties or file attachments through ApiClient. A
 * lazily created singleton holds the process-wide state: the config, the caller's listeners, the
 * sensor manager and a shake flag. Several setters and registerShakeListener check the static
 * initialized flag or use appContext, so init must be called first.
 */
package com.tencent.aisee;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.text.TextUtils;

import com.tencent.aisee.activity.FeedbackActivity;
import com.tencent.aisee.activity.FeedbackDialogActivity;
import com.tencent.aisee.activity.ScreenShotActivity;
import com.tencent.aisee.activity.SendFeedbackActivity;
import com.tencent.aisee.activity.ViewLogActivity;
import com.tencent.aisee.callback.CustomActionListener;
import com.tencent.aisee.callback.OnShakeListener;
import com.tencent.aisee.callback.ScreenShotListener;
import com.tencent.aisee.callback.SendFeedbackListener;
import com.tencent.aisee.callback.SendLogActionListener;
import com.tencent.aisee.callback.ShakeListener;
import com.tencent.aisee.global.Foreground;
import com.tencent.aisee.global.GlobalConfig;
import com.tencent.aisee.network.response.ResponseParser;
import com.tencent.aisee.proguard.ApiClient;
import com.tencent.aisee.proguard.BaseObserver;
import com.tencent.aisee.proguard.PermissionUtil;
import com.tencent.aisee.proguard.ProgressObserver;
import com.tencent.aisee.proguard.SharedPrefsUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import sdk.support.common.log.core.Logger;

import remote.http.error.ApiException;

public class AiSee {
    /**
     * Set before init checks its arguments, so an init that fails on a null context, empty appId
     * or null config still blocks later init calls and lets guarded setters such as setProperty
     * pass their check.
     */
    public static          boolean               initialized;
    /**
     * Lazily created singleton returned by getInstance; instance methods below keep their listener
     * and sensor state on it.
     */
    public static volatile AiSee                 instance;
    /**
     * Stored by init even when the context is null; openFeedbackDialog and invokeScreenShot treat
     * a null value as "init has not run".
     */
    public static          Context               appContext;
    public                 AiSeeConfig           config;
    /**
     * Starts empty and is replaced, not merged, by setCustomActionListener.
     */
    public                 Map<String, String>   customActionMaps = new HashMap<>();
    public                 CustomActionListener  customActionListener;
    public                 ScreenShotListener    screenShotListener;
    public                 SendFeedbackListener  sendFeedbackListener;
    public                 SendLogActionListener sendLogActionListener;
    public                 ShakeListener         shakeListener;
    public                 SensorManager         sensorManager;
    /**
     * Turned true when a shake opens the feedback dialog; while it stays true the shake callback
     * returns at once, so later shakes are ignored until setShake(false) is called.
     */
    public                 boolean               shake             = false;
    public                 OnShakeListener       onShakeListener;

    /**
     * 获得与该AiSee SDK的上下文
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 获取应用的appID
     *
     * @return 应用的appId
     * @throws NullPointerException
     */
    public static String getAppId() {
        // getConfig stays null until init reaches setConfig, so this throws NullPointerException
        // before a successful init.
        return getInstance().getConfig().getAppId();
    }

    /**
     * 获取AiSee SDK实例
     *
     * @return AiSee对象
     */
    public static AiSee getInstance() {
        if (instance == null) {
            synchronized (AiSee.class) {
                instance = new AiSee();
            }
        }
        return instance;
    }

    public static boolean getInternalFeedback() {
        return SharedPrefsUtil.isInternalFeedback(appContext);
    }

    /**
     * 获取模式
     */
    public static int getMode() {
        // Reads the slot where init stored config.getMode() through setScreenWidth; setMode writes
        // the same slot.
        return GlobalConfig.getInstance().getScreenWidth();
    }

    /**
     * 获取AiSee渠道的publicKey
     *
     * @return 渠道的publicKey
     */
    public static String getPublicKey() {
        // Returns config.getPublicKey() as init stored it through setChannelName, or the later
        // value from setPublicKey.
        return GlobalConfig.getInstance().getChannelName();
    }

    /**
     * 获取摇一摇开关状态
     */
    public static boolean getShakeState() {
        return SharedPrefsUtil.isShakeState(appContext);
    }

    /**
     * Aisee初始化
     * 建议开发者在自己的application中进行初始化
     *
     * @param context 关键字全局context实体
     * @param appId   应用的appId
     * @param config  AiSee配置实体类
     */
    public static synchronized void init(Context context, String appId, boolean debugMode, AiSeeConfig config) {
        // The check and the set run under the class lock because the method is static
        // synchronized, so concurrent callers get the body at most once.
        if (initialized) {
            Logger.debug("AiSee", "Initial Multi-times, ignore this.");
            return;
        }
        initialized = true;
        appContext = context;
        if (context == null) {
            Logger.error("AiSee", "Context of init() is null, check it.");
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            Logger.error("AiSee", "Init arg appId should not be empty!");
            return;
        }
        if (config == null) {
            Logger.error("AiSee", "Config should not be null.");
            return;
        }
        // The config is saved on the singleton only after all three checks pass; getAppId depends
        // on this.
        getInstance().setConfig(config);
        GlobalConfig globalConfig = GlobalConfig.getInstance();
        // Each config value goes into a GlobalConfig slot: appId into the upload URL, app version
        // into the base URL, platform id into the version code, user id into the server URL,
        // public key into the channel name, mode into the screen width, service id into the screen
        // height, the shake flag into enableCache and the property map into extraParams. The
        // getters and setters of this class read and write these same slots.
        globalConfig.setUploadUrl(appId);
        globalConfig.setDebugMode(debugMode);
        globalConfig.setBaseUrl(config.getAppVersion());
        globalConfig.setVersionCode(config.getPlatformId());
        globalConfig.setServerUrl(config.getUserId());
        globalConfig.setChannelName(config.getPublicKey());
        globalConfig.setScreenWidth(config.getMode());
        globalConfig.setContext(context);
        globalConfig.setScreenHeight(config.getServiceId());
        globalConfig.setEnableCache(config.isCanInvokeShake());
        globalConfig.setExtraParams(config.getProperties());
        // Takes effect only when the config allows shaking and the stored shake preference is
        // already true; the preference is then written true again and enableCache forced true. A
        // stored false preference is left unchanged.
        if (config.isCanInvokeShake() && SharedPrefsUtil.isShakeState(appContext)) {
            SharedPrefsUtil.setShakeState(appContext, true);
            globalConfig.setEnableCache(true);
        }
        // Registered whatever canInvokeShake says; the callback itself checks the stored shake
        // state and the foreground state before acting.
        getInstance().registerShakeListener(context);
        // Foreground tracking, which the shake callback queries, is set up only when the given
        // context is an Application.
        if (appContext instanceof Application) {
            Foreground.init((Application) appContext);
        }
    }

    /**
     * 获取AiSee开关状态
     */
    public static boolean isEnable() {
        // Reads the enableLog slot; sendFeedback and sendFeedbackWithScreenShot return early when
        // it is false.
        return GlobalConfig.getInstance().isEnableLog();
    }

    /**
     * 跳转到aisee反馈页面
     *
     * @param context 关键字全局context实体
     * @throws IllegalArgumentException
     */
    public static void jumpToFeedbackFaqActivity(Context context) {
        // A missing manifest entry shows up as ActivityNotFoundException and is rethrown as
        // IllegalArgumentException with a registration hint.
        if (context == null) {
            throw new IllegalArgumentException("Do not input null context");
        }
        try {
            Intent intent = new Intent(context, FeedbackActivity.class);
            // The new-task flag lets a non-Activity context, such as the application context,
            // start the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Passes the global mode and the index page, while enterFeedbackActivity passes a
            // caller-chosen mode and the submit page.
            intent.putExtra("mode", GlobalConfig.getInstance().getScreenWidth());
            intent.putExtra("url", "https://h5.aisee.qq.com/index");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new IllegalArgumentException("Please register FeedbackActivity on AndroidManifest.xml");
        }
    }

    /**
     * 启动ViewLogActivity
     *
     * @param context     全局的context实体
     * @param logFilePath log文件的路径
     */
    public static void jumpToLogActivity(Context context, String logFilePath) {
        // There is no null check or ActivityNotFoundException handling here, unlike the feedback
        // launchers.
        Intent intent = new Intent(context, ViewLogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("LogFilePath", logFilePath);
        context.startActivity(intent);
    }

    /**
     * 启动ViewLogActivity
     *
     * @param context     全局的context实体
     * @param logFilePath log文件的路径
     */
    public static void jumpToLogActivityWithFid(Context context, String logFilePath, String fid) {
        Intent intent = new Intent(context, ViewLogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("LogFilePath", logFilePath);
        // Same launch as jumpToLogActivity with an extra "fid" value added.
        intent.putExtra("fid", fid);
        context.startActivity(intent);
    }

    /**
     * 上传自定义业务属性
     *
     * @param feedbackId       反馈id
     * @param customProperties 自定义业务属性
     */
    public static void postCustomProperties(String feedbackId, Map<String, String> customProperties) {
        // An empty or null id is logged and nothing is sent.
        if (TextUtils.isEmpty(feedbackId)) {
            Logger.error("AiSee", "Feedback id should not be empty");
            return;
        }
        ApiClient.getInstance().submitCustom(feedbackId, customProperties, new BaseObserver<ResponseBody>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onNext(ResponseBody body) {
                super.onNext(body);
                if (body != null) {
                    try {
                        // string() reads the whole body once; an IOException is printed and
                        // swallowed, so the caller gets neither a result nor an error.
                        String content = body.string();
                        Logger.error(content);
                        // The raw response text is logged at error level before it is passed to
                        // ResponseParser.checkResponse.
                        ResponseParser.checkResponse(content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStart(ApiException throwable) {

            }
        });
    }

    /**
     * AiSee是否被调用shake
     */
    public static boolean isShaking(AiSee aiSee) {
        // Static accessor for the shake flag, used from inside the anonymous shake listener.
        return aiSee.shake;
    }

    /**
     * 获取OnShakeListener
     */
    public static OnShakeListener getOnShakeListener(AiSee aiSee) {
        return aiSee.onShakeListener;
    }

    /**
     * 摇一摇
     */
    public static void openFeedbackDialogOnShake() {
        openFeedbackDialog();
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    /**
     * 设置应用的appID
     *
     * @param appId 应用的appId
     */
    public static void setAppId(String appId) {
        // Writes the same upload URL slot that init fills from its appId argument.
        GlobalConfig.getInstance().setUploadUrl(appId);
    }

    /**
     * 设置AiSee开关状态
     *
     * @param enable 是否打开
     */
    public static void setEnable(boolean enable) {
        GlobalConfig.getInstance().setEnableLog(enable);
    }

    public static void setInternalFeedback(boolean internal) {
        SharedPrefsUtil.setInternalFeedback(appContext, internal);
    }

    public static void setMode(int mode) {
        GlobalConfig.getInstance().setScreenWidth(mode);
    }

    /**
     * 设置自定义property属性值
     *
     * @param key   property key
     * @param value property value
     */
    public static void setProperty(String key, String value) {
        // Calls made before init are logged and dropped.
        if (!initialized) {
            Logger.error("AiSee", "AISee has not been initialized when trying to set property.");
            return;
        }
        if (TextUtils.isEmpty(key)) {
            Logger.error("AiSee", "Property key can not be null.");
            return;
        }
        Logger.info("AiSee", String.format("Set Key=%s Value=%s", key, value));
        // Properties go into the extra params map that init stored; if no map is stored, the
        // property is dropped without a log.
        if (GlobalConfig.getInstance().getExtraParams() != null) {
            GlobalConfig.getInstance().getExtraParams().put(key, value);
        }
    }

    /**
     * 设置AiSee渠道的publicKey
     *
     * @param publicKey 渠道的publicKey
     */
    public static void setPublicKey(String publicKey) {
        GlobalConfig.getInstance().setChannelName(publicKey);
    }

    /**
     * 设置摇一摇开关状态
     */
    public static void setShakeState(boolean shakeState) {
        // Persists the switch and keeps enableCache in step, then registers or removes the sensor
        // listener so the change takes effect at once.
        if (!initialized) {
            Logger.error("AiSee", "AISee has not been initialized when trying to set ShakeState.");
            return;
        }
        Logger.info("AiSee", "Switch shake state to " + shakeState);
        GlobalConfig.getInstance().setEnableCache(shakeState);
        SharedPrefsUtil.setShakeState(appContext, shakeState);
        if (shakeState) {
            getInstance().registerShakeListener(appContext);
        } else {
            getInstance().unregisterShakeListener();
        }
    }

    /**
     * 设置userId
     *
     * @param userId AiSee使用的userId
     */
    public static void setUserId(String userId) {
        if (!initialized) {
            Logger.error("AiSee", "AISee has not been initialized when trying to setUserId.");
            return;
        }
        // Stored in the server URL slot, the same slot init fills from config.getUserId().
        GlobalConfig.getInstance().setServerUrl(userId);
    }

    /**
     * 上传文件
     *
     * @param context  全局context
     * @param fileName 需要上传的文件路径
     */
    public static void uploadAttach(Context context, String fileName, String username) {
        // A missing file is logged and skipped; a null fileName makes the File constructor throw
        // NullPointerException.
        File file = new File(fileName);
        if (!file.exists()) {
            Logger.error("AiSee", "File not exists, please check the path");
            return;
        }
        // Results are only logged: a failure logs the throwable's message, progress is ignored,
        // and a success body is read, logged and checked as in postCustomProperties.
        ApiClient.getInstance().uploadAttachment(file, new ProgressObserver<ResponseBody>() {
            @Override
            public void onFailure(Throwable throwable) {
                Logger.error("AiSee", throwable.getMessage());
            }

            @Override
            public void onProgressChanged(int progress) {

            }

            @Override
            public void onSuccess(ResponseBody responseBody) {
                if (responseBody != null) {
                    try {
                        String content = responseBody.string();
                        Logger.error(content);
                        ResponseParser.checkResponse(content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, username);
    }

    /**
     * 摇一摇调用提交反馈
     */
    public static void openFeedbackDialog() {
        // A null appContext means init never ran, so the request is logged and dropped.
        if (appContext == null) {
            Logger.error("AiSee", "AISEE has not been initialized");
            return;
        }
        Intent intent = new Intent(appContext, FeedbackDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public static void vibrate(Context context, long timeInMillis) {
        AiSee.vibrateIfPermitted(context, timeInMillis);
    }

    /**
     * 如果权限匹配震动
     */
    public static void vibrateIfPermitted(Context context, long timeInMills) {
        // Vibrates only when the VIBRATE permission is held; otherwise it logs a warning and
        // returns.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (PermissionUtil.hasPermission(context, android.Manifest.permission.VIBRATE)) {
            vibrator.vibrate(timeInMills);
        } else {
            Logger.warn("Missing android.permission.VIBRATE permission.");
        }
    }

    /**
     * 设置AiSee配置
     *
     * @param config AiSee的配置实体类
     */
    private void setConfig(AiSeeConfig config) {
        this.config = config;
    }

    private void unregisterShakeListener() {
        // Does something only when both exist. Clearing shakeListener makes the next
        // registerShakeListener build a new listener, while sensorManager is kept.
        if (sensorManager != null && shakeListener != null) {
            sensorManager.unregisterListener(shakeListener);
            shakeListener = null;
        }
    }

    public CustomActionListener getCustomActionListener() {
        return customActionListener;
    }

    /**
     * 获取反馈侧的自定义actions
     *
     * @return 自定义的actions
     */
    public Map<String, String> getCustomActionMaps() {
        return customActionMaps;
    }

    public ScreenShotListener getScreenShotListener() {
        return screenShotListener;
    }

    public SendFeedbackListener getSendFeedbackListener() {
        return sendFeedbackListener;
    }

    public SendLogActionListener getSendLogActionListener() {
        return sendLogActionListener;
    }

    private AiSeeConfig getConfig() {
        return config;
    }

    public ShakeListener getShakeListener() {
        return shakeListener;
    }

    public void invokeScreenShot() {
        if (appContext != null) {
            Intent intent = new Intent(appContext, ScreenShotActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    public void registerOnShakeListener(OnShakeListener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    public void registerScreenShotListener(ScreenShotListener screenShotListener) {
        this.screenShotListener = screenShotListener;
    }

    public void registerSendFeedbackListener(SendFeedbackListener sendFeedbackListener) {
        this.sendFeedbackListener = sendFeedbackListener;
    }

    public void registerSendLogActionListener(SendLogActionListener sendLogActionListener) {
        this.sendLogActionListener = sendLogActionListener;
    }

    /**
     * 外部调用提交反馈
     *
     * @param context  全局的context实体
     * @param listener 反馈成功后的回调
     */
    public void sendFeedback(Context context, SendFeedbackListener listener) {
        // Returns early while the SDK switch is off; otherwise it stores the listener before
        // opening the feedback index page.
        if (!isEnable()) {
            Logger.info("AiSee", "Aisee is disable, you can invoke Aisee.setEnable(true); to open");
            return;
        }
        registerSendFeedbackListener(listener);
        jumpToFeedbackFaqActivity(context);
    }

    /**
     * 外部调用提交反馈
     *
     * @param context        全局的context实体
     * @param listener       反馈成功后的回调
     * @param screenShotPath 需要上传的截屏的路径
     */
    public void sendFeedbackWithScreenShot(Context context, SendFeedbackListener listener, String screenShotPath) {
        if (!isEnable()) {
            Logger.info("AiSee", "Aisee is disable, you can invoke Aisee.setEnable(true); to open");
            return;
        }
        registerSendFeedbackListener(listener);
        // Passes mode 2 when internal feedback is on and 0 otherwise. With internal feedback on,
        // enterFeedbackActivity opens SendFeedbackActivity, which receives no mode extra.
        enterFeedbackActivity(context, getInternalFeedback() ? 2 : 0, screenShotPath);
    }

    /**
     * 设置自定义actions
     *
     * @param customActionsMap 真实的自定义actions
     * @param listener         调用状态的回调
     */
    public void setCustomActionListener(Map<String, String> customActionsMap, CustomActionListener listener) {
        // Keeps the caller's map reference rather than copying it, so later changes to that map
        // are visible through getCustomActionMaps.
        this.customActionMaps = customActionsMap;
        this.customActionListener = listener;
    }

    public void setLogFilePath(String logFilePath) {
        // The log file path is stored in the global token slot.
        GlobalConfig.getInstance().setToken(logFilePath);
    }

    public void unRegisterSendFeedbackListener() {
        sendFeedbackListener = null;
    }

    private void registerShakeListener(Context context) {
        if (!initialized) {
            Logger.error("AiSee", "AISee has not been initialized when trying to registerShakeListener.");
            return;
        }
        // The sensor manager is fetched again on every call, while an existing shakeListener is
        // reused.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (shakeListener == null) {
            shakeListener = new ShakeListener() {
                @Override
                public void shake() {
                    super.shake();
                    // While a shake is already being handled, further shake events return here.
                    if (AiSee.isShaking(AiSee.this)) {
                        return;
                    }
                    // Acts only while the app is in the foreground and the stored shake state is
                    // true. It vibrates for 500 ms, sets the shake flag, notifies the
                    // OnShakeListener if one is set, then opens the feedback dialog.
                    if (Foreground.get().isForeground() && AiSee.getShakeState()) {
                        AiSee.vibrate(AiSee.getAppContext(), 500);
                        AiSee.this.setShake(true);
                        if (AiSee.getOnShakeListener(AiSee.this) != null) {
                            AiSee.getOnShakeListener(AiSee.this).onShakeFinished();
                        }
                        AiSee.openFeedbackDialogOnShake();
                    }
                }
            };
        }
        // Listens to the default accelerometer at the UI delay rate; any threshold handling lives
        // in ShakeListener.
        sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * 跳转到feedbackActivity的提交页面
     *
     * @param context 全局的context实体
     * @param mode    提交反馈时的模式
     */
    public static void enterFeedbackActivity(Context context, int mode) {
        // Same checks and exception translation as jumpToFeedbackFaqActivity, but the intent gets
        // the caller's mode and the submit page.
        if (context == null) {
            throw new IllegalArgumentException("Do not input null context");
        }
        try {
            Intent intent = new Intent(context, FeedbackActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("mode", mode);
            intent.putExtra("url", "https://h5.aisee.qq.com/submit");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new IllegalArgumentException("Please register FeedbackActivity on AndroidManifest.xml");
        }
    }

    /**
     * 跳转到对应feedbackActivity
     *
     * @param context            全局的context实体
     * @param mode               提交反馈时的模式
     * @param screenShotFilePath 截屏文件的路径
     */
    public static void enterFeedbackActivity(Context context, int mode, String screenShotFilePath) {
        if (context == null) {
            throw new IllegalArgumentException("Do not input null context");
        }
        try {
            // Internal feedback skips FeedbackActivity entirely. Because this call sits inside the
            // try block, an ActivityNotFoundException from it is also rethrown with the
            // FeedbackActivity hint.
            if (getInternalFeedback()) {
                enterSendFeedbackActivity(context, screenShotFilePath);
                return;
            }
            Intent intent = new Intent(context, FeedbackActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("mode", mode);
            // The screenshot path is passed as given, with no existence check, unlike
            // uploadAttach.
            intent.putExtra("screenShotPath", screenShotFilePath);
            intent.putExtra("url", "https://h5.aisee.qq.com/submit");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new IllegalArgumentException("Please register FeedbackActivity on AndroidManifest.xml");
        }
    }

    /**
     * 跳转到SendFeedbackActivity
     *
     * @param context            全局的context实体
     * @param screenShotFilePath 截屏文件的路径
     */
    public static void enterSendFeedbackActivity(Context context, String screenShotFilePath) {
        // Rejects a null context. Called directly, this method lets ActivityNotFoundException
        // propagate; only enterFeedbackActivity translates it.
        if (context == null) {
            throw new IllegalArgumentException("Do not input null context");
        }
        Intent intent = new Intent(context, SendFeedbackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("screenShotPath", screenShotFilePath);
        context.startActivity(intent);
    }
}
