/*
 * Returns a new map with four keys: available and total RAM from ActivityManager, and available
 * and total storage from StatFs. Each value is formatted by Formatter as a readable size.
 */
package com.tencent.aisee.proguard;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.util.HashMap;
import java.util.Map;

/**
 * Memory and storage of the device, as readable sizes.
 */
public class DeviceInfo {

    public static Map<String, String> getDeviceInfo(Context context) {
        Map<String, String> info = new HashMap<>();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        info.put("hardware_ram_avail", Formatter.formatFileSize(context, memory.availMem));
        info.put("hardware_ram_total", Formatter.formatFileSize(context, memory.totalMem));
        // Only the data directory's partition is measured, so external storage is not counted.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        info.put("hardware_rom_avail", Formatter.formatFileSize(context, stat.getAvailableBytes()));
        info.put("hardware_rom_total", Formatter.formatFileSize(context, stat.getTotalBytes()));
        return info;
    }
}
