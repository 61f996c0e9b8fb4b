/*
 * Holds the SDK settings and builds them through a fluent Builder. The builder starts from
 * defaults: mode 1, platform 0, widget and bulletin "off", locale "zh-hans" and shake threshold
 * 650. Each setter returns the builder for chaining, and build copies every field into a new
 * AiSeeConfig. The config's property map is the builder's own map, not a copy. AiSee.init reads
 * these values once into global state, while AiSee.getAppId keeps reading appId from the stored
 * config.
 */
package com.tencent.aisee;

import java.util.HashMap;
import java.util.Map;

/**
 * AiSee参数配置类
 */
public class AiSeeConfig {
    /**
     * The final reference is the builder's map itself, so entries added to the builder after build
     * also appear here and in every other config built from that builder.
     */
    public final         Map<String, String> properties;
    public               String              userId;
    public               String              appId;
    public               String              appVersion;
    public               int                 platformId;
    public               String              publicKey;
    public               int                 serviceId;
    public               String              widget;
    public               String              bulletin;
    public               String              locale;
    public               int                 mode;
    public               boolean             canInvokeShake;
    public               boolean             canScreenshot;
    public               boolean             autoUploadAttach;
    public               int                 shakeThreshold;
    public               String              attachFilePath;
    public               boolean             isDebugMode;

    public AiSeeConfig(Builder builder) {
        // The builder carries no debug field, so this is always false after construction until
        // setDebugMode is called; AiSee.init takes its debug flag as a separate argument.
        isDebugMode = false;
        userId = builder.userId;
        appId = builder.appId;
        appVersion = builder.appVersion;
        platformId = builder.platformId;
        publicKey = builder.publicKey;
        serviceId = builder.serviceId;
        mode = builder.mode;
        widget = builder.widget;
        bulletin = builder.bulletin;
        locale = builder.locale;
        canInvokeShake = builder.canInvokeShake;
        canScreenshot = builder.canScreenshot;
        autoUploadAttach = builder.autoUploadAttach;
        attachFilePath = builder.attachFilePath;
        // Shares the builder's map rather than copying it.
        properties = builder.properties;
        shakeThreshold = builder.shakeThreshold;
    }
    /**
     * 获取Builder
     */
    public static Builder builder() {
        return new Builder();
    }
    /**
     * @return 返回appId
     */
    public String getAppId() {
        return appId;
    }

    /**
     * @return 返回appVersion
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * @return 返回attachFilePath
     */
    public String getAttachFilePath() {
        return attachFilePath;
    }

    /**
     * @return 返回bulletin
     */
    public String getBulletin() {
        return bulletin;
    }

    /**
     * @return 返回locale
     */
    public String getLocale() {
        return locale;
    }

    /**
     * @return 返回mode
     */
    public int getMode() {
        // init copies this into the global mode slot that AiSee.getMode and the feedback index
        // launch read.
        return mode;
    }

    /**
     * @return 返回platformId
     */
    public int getPlatformId() {
        return platformId;
    }

    /**
     * @return 返回properties
     */
    public Map<String, String> getProperties() {
        // Returns the live shared map, so callers can change the properties of the builder and of
        // every config built from it.
        return properties;
    }

    /**
     * @return 返回publicKey
     */
    public String getPublicKey() {
        return publicKey;
    }

    /**
     * @return 返回serviceId
     */
    public int getServiceId() {
        return serviceId;
    }

    /**
     * @return 返回shakeThreshold
     */
    public int getShakeThreshold() {
        return shakeThreshold;
    }

    /**
     * @return 返回userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @return 返回widget
     */
    public String getWidget() {
        return widget;
    }

    /**
     * @return 返回autoUploadAttach
     */
    public boolean isAutoUploadAttach() {
        return autoUploadAttach;
    }

    /**
     * @return 返回canInvokeShake
     */
    public boolean isCanInvokeShake() {
        // init uses this flag to seed enableCache and to decide whether to write back a stored
        // true shake state.
        return canInvokeShake;
    }

    /**
     * @return 返回canScreenshot
     */
    public boolean isCanScreenshot() {
        return canScreenshot;
    }

    /**
     * @return 返回isDebugMode
     */
    public boolean isDebugMode() {
        return isDebugMode;
    }

    /**
     * 修改appId
     *
     * @param appId 修改appId
     */
    public void setAppId(String appId) {
        // AiSee.getAppId reads this field from the stored config, so a change shows there, but the
        // string init already copied into global config keeps its old value.
        this.appId = appId;
    }

    /**
     * 修改canInvokeShake
     */
    public void setCanInvokeShake(boolean canInvokeShake) {
        this.canInvokeShake = canInvokeShake;
    }

    /**
     * 修改isDebugMode
     */
    public void setDebugMode(boolean debugMode) {
        // Only route to a true value; nothing shown reads this flag during init.
        isDebugMode = debugMode;
    }

    /**
     * 修改mode
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 修改publicKey
     */
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * 修改shakeThreshold
     */
    public void setShakeThreshold(int shakeThreshold) {
        this.shakeThreshold = shakeThreshold;
    }

    /**
     * 修改userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * AiSeeConfig的builder
     */
    public static class Builder {
        /**
         * Created once per builder and handed by reference to each config built from it.
         */
        public final Map<String, String> properties = new HashMap<>();
        public       int                 platformId = 0;
        /**
         * Default mode is 1 unless mode(int) is called.
         */
        public       int                 mode       = 1;
        public       String              widget     = "off";
        public       String              bulletin   = "off";
        public       String              locale     = "zh-hans";
        public       boolean             canInvokeShake;
        public       boolean             canScreenshot;
        public       boolean             autoUploadAttach;
        /**
         * Uses the constant declared below; as a compile-time constant it is already set when this
         * field initializer runs.
         */
        public       int                 shakeThreshold = AiSeeConfig.Builder.DEFAULT_THRESHOLD;
        public       String              appId;
        public       String              userId;
        public       String              attachFilePath;
        public       String              publicKey;
        public       int                 serviceId;
        public       String              appVersion;
        /**
         * Starting shake threshold, kept unless setShakeThreshold is called on the builder or the
         * config.
         */
        private final static int          DEFAULT_THRESHOLD   = 650;

        /**
         * These private setters can be called only from inside AiSeeConfig, so outside callers
         * keep the defaults for attach path, auto upload, bulletin, screenshot and widget.
         */
        private Builder attachFilePath(String attachFilePath) {
            this.attachFilePath = attachFilePath;
            return this;
        }

        private Builder autoUploadAttach(boolean autoUploadAttach) {
            this.autoUploadAttach = autoUploadAttach;
            return this;
        }

        /**
         * Maps the boolean onto the string "on" or "off" stored in bulletin.
         */
        private Builder bulletinToggle(boolean isbulletin) {
            if (isbulletin) bulletin = "on";
            else bulletin = "off";
            return this;
        }

        private Builder canScreenshot(boolean canScreenshot) {
            this.canScreenshot = canScreenshot;
            return this;
        }

        private Builder widgetToggle(boolean iswidget) {
            // Maps the boolean onto the string "on" or "off" stored in widget.
            if (iswidget) widget = "on";
            else widget = "off";
            return this;
        }
        /**
         * 添加自定义属性
         *
         * @param key 自定义属性的key值
         * @param value 自定义属性的value值
         *
         * @return Builder自身
         */
        public Builder addProperty(String key, String value) {
            // A repeated key overwrites the earlier value in the HashMap, which also accepts a
            // null key or value.
            properties.put(key, value);
            return this;
        }
        /**
         * appId
         */
        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }
        /**
         * appVersion
         */
        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }
        /**
         * 生成AiSeeConfig对象
         *
         * @return 返回生成的AiSeeConfig实体
         */
        public AiSeeConfig build() {
            // Each call builds a fresh config, but all of them share this builder's properties
            // map.
            return new AiSeeConfig(this);
        }
        /**
         * 设置是否允许通过摇一摇触发
         *
         * @return Builder自身
         */
        public Builder canInvokeShake(boolean canInvokeShake) {
            this.canInvokeShake = canInvokeShake;
            return this;
        }
        /**
         * 按照业务场景切换语言，默认zh-hans
         */
        public Builder locale(String locale) {
            this.locale = locale;
            return this;
        }
        /**
         * 模式，默认为1
         */
        public Builder mode(int mode) {
            // Overrides the default of 1.
            this.mode = mode;
            return this;
        }
        /**
         * platformId
         */
        public Builder platformId(int platformId) {
            this.platformId = platformId;
            return this;
        }
        /**
         * 密钥
         */
        public Builder publicKey(String publicKey) {
            this.publicKey = publicKey;
            return this;
        }
        /**
         * 服务id
         */
        public Builder serviceId(int serviceId) {
            this.serviceId = serviceId;
            return this;
        }
        /**
         * 摇一摇阈值
         */
        public Builder setShakeThreshold(int shakeThreshold) {
            // Replaces the default of 650; no range is enforced, so zero or negative values are
            // stored as given.
            this.shakeThreshold = shakeThreshold;
            return this;
        }
        /**
         * 用户id
         */
        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }
    }
}
