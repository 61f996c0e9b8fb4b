/*
 * Implements the settings interface by delegating to the object returned by
 * SettingsManager.getInstance(), except the zone list, which comes from native code. Resolution is
 * stored as a width and height pair but exposed as height alone, so setResolution maps each
 * supported height to its width.
 */
package com.tencent.start.sdk;

import com.tencent.start.sdk.jni.StartNativeManager;
import com.tencent.start.sdk.logging.Logger;
import com.tencent.start.sdk.settings.SettingsManager;

public class StartCGSettings implements IStartCGSettings {
    /**
     * Public and set once in the constructor; every read and write goes through it, so this class
     * holds no settings of its own.
     */
    public SettingsManager settingsStore;

    public StartCGSettings() {
        settingsStore = SettingsManager.getInstance();
    }

    @Override
    public String getExtra(String option, String defaultValue) {
        return settingsStore.getSetting(option, defaultValue);
    }

    @Override
    public int getFps() {
        return settingsStore.getFps();
    }

    @Override
    public int getResolution() {
        // Returns only the stored height, matching the height-only value that setResolution takes.
        return settingsStore.getHeight();
    }

    /*
    CGZoneInfo{
        id: String
        name: String // 大区名称
        label: String
        region: String // gz, sh, neimeng, yzh, csspeed
    }
     */
    @Override
    public String getZone() {
        return settingsStore.getRegion();
    }

    @Override
    public String getZoneList() {
        // Bypasses settingsStore; the list comes straight from StartNativeManager.
        return StartNativeManager.nativeGetZones();
    }

    @Override
    public void putExtra(String key, String value, String description) {
        // Arguments pass in order, so the interface's second parameter arrives here as value and
        // its third as description.
        settingsStore.setSetting(key, value, description);
    }

    @Override
    public void setFps(int fps) {
        settingsStore.setFps(fps);
    }

    @Override
    public void setResolution(int height) {
        // Width starts at 1280, which serves both the 720 case and the fallback.
        int width = 1280;
        switch (height) {
            case 576:
                height = 576;
                width = 1024;
                break;
            case 720:
                height = 720;
                break;
            case 1080:
                width = 1920;
                break;
            case 1440:
                height = 1440;
                width = 2560;
                break;
            case 2160:
                width = 3840;
                height = 2160;
                break;
            // Any other height, for example 900, is logged and stored as 1280x720.
            default:
                Logger.info("Unsupported resolution " + height + "p using default 720p");
                height = 720;
                break;
        }
        settingsStore.setResolution(width, height);
    }

    /*
    CGZoneInfo{
        id: String
        name: String // 大区名称
        label: String
        region: String // gz, sh, neimeng, yzh, csspeed
    }
     */
    @Override
    public void setZone(String zoneName) {
        settingsStore.setRegion(zoneName);
    }
}
