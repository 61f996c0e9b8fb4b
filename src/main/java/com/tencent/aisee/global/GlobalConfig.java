/*
 * Holds process-wide settings in one shared instance that is created lazily: the server, upload
 * and base addresses, the token, channel and app version, the screen size, cache and log flags,
 * and extra parameters. getInstance creates the instance on its first call while holding the class
 * lock. After that, every caller reads and writes the same fields through plain getters and
 * setters, so values set at startup are seen everywhere. Nothing is validated: strings and the map
 * stay null until they are set, and ints stay 0.
 */
package com.tencent.aisee.global;

import android.content.Context;

import java.util.Map;

public class GlobalConfig {

    /**
     * Null until the first getInstance call, then shared by every caller.
     */
    public static GlobalConfig instance;
    // 基本域名
    public String baseUrl;
    // 图片上传服务地址
    public String uploadUrl;
    // 服务地址
    public String serverUrl;
    // token
    public String token;
    // 渠道名称
    public String channelName;
    // 当前APP版本
    public int versionCode;
    // 上下文
    public Context context;
    // 手机屏幕宽度
    public int screenWidth;
    // 手机屏幕高度
    public int screenHeight;
    // 是否允许缓存
    public boolean enableCache = true;
    // 是否开启 debug
    public boolean debugMode = false;
    // 其他参数
    public Map<String, String> extraParams;
    /**
     * Logging is on by default and is turned off through setEnableLog.
     */
    public boolean enableLog = true;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized GlobalConfig getInstance() {
        if (null == instance) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public Map<String, String> getExtraParams() {
        // Returns the map exactly as it was stored, which is null until setExtraParams runs.
        return extraParams;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public boolean isEnableCache() {
        return enableCache;
    }

    public String getToken() {
        return token;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * The static instance keeps this context referenced until it is replaced.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }
}
