/*
 * Declares settings for frame rate, resolution, zone and free-form extras; the zone list can be
 * read but not set.
 */
package com.tencent.start.sdk;

public interface IStartCGSettings {
    String getExtra(String key, String name);

    int getFps();

    int getResolution();

    String getZone();

    String getZoneList();

    void putExtra(String key, String name, String value);

    void setFps(int fps);

    void setResolution(int resolution);

    void setZone(String zone);
}
