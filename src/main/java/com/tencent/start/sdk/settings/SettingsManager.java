/*
 * Gives typed and generic access to the native settings store through one shared instance. Getters
 * fetch a string with nativeGetSettings, and setters turn their value into a string for
 * nativeSetSettings.
 */
package com.tencent.start.sdk.settings;

import com.tencent.start.sdk.jni.StartNativeManager;
import com.tencent.start.sdk.util.LazyValue;

public class SettingsManager {
    /**
     * getInstance returns whatever factory.get() yields. create ignores its params and builds a
     * new manager through the private constructor.
     */
    public static LazyValue<SettingsManager> factory = new LazyValue<SettingsManager>() {
        @Override
        public SettingsManager create(Object... params) {
            return new SettingsManager();
        }
    };

    public static SettingsManager getInstance() {
        return factory.get();
    }

    private SettingsManager() {

    }

    public int getFps() {
        // The stored text is parsed as a decimal integer, so "60" gives 60. A null or non-numeric
        // value throws NumberFormatException, and getWidth and getHeight behave the same way.
        return Integer.valueOf(StartNativeManager.nativeGetSettings(SettingKeys.gameGroup, SettingKeys.fps));
    }

    public void setFps(int fps) {
        // The boolean result of nativeSetSettings is discarded here and in every other setter, so
        // callers cannot tell whether the write was accepted.
        StartNativeManager.nativeSetSettings(SettingKeys.gameGroup, SettingKeys.fps, String.valueOf(fps));
    }

    public int getWidth() {
        return Integer.valueOf(StartNativeManager.nativeGetSettings(SettingKeys.gameGroup, SettingKeys.width));
    }

    public int getHeight() {
        return Integer.valueOf(StartNativeManager.nativeGetSettings(SettingKeys.gameGroup, SettingKeys.height));
    }

    public void setResolution(int width, int height) {
        // Width is written before height in two separate calls. If the second write fails, width
        // is changed while height keeps its old value.
        StartNativeManager.nativeSetSettings(SettingKeys.gameGroup, SettingKeys.width, String.valueOf(width));
        StartNativeManager.nativeSetSettings(SettingKeys.gameGroup, SettingKeys.height, String.valueOf(height));
    }

    public void setRegion(String region) {
        StartNativeManager.nativeSetSettings(SettingKeys.settingGroup,SettingKeys.region, region);
    }

    public String getRegion() {
        return StartNativeManager.nativeGetSettings(SettingKeys.settingGroup,SettingKeys.region);
    }

    public void setSetting(String group, String key, String value) {
        // Group and key are passed through unchecked, so any string pair, including the
        // SettingKeys constants that have no typed accessor, reaches the native store.
        StartNativeManager.nativeSetSettings(group, key, value);
    }

    public String getSetting(String group, String key) {
        return StartNativeManager.nativeGetSettings(group, key);
    }
}
