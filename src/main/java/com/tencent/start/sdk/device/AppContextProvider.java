/*
 * Holds device and app facts for the SDK in one process-wide instance from FACTORY. init fills it
 * with the context, channel, device id and a JSON config whose values override the Build fields.
 * Device id, device type and network type are resolved lazily on first get and cached in fields,
 * and their default values double as "not yet known". toJsonString builds a device profile from
 * Build, display metrics, /proc and /sys files and NetUtils; the class also resolves a cache
 * directory and drives the vibrator. init must run before anything that reads context.
 */
package com.tencent.start.sdk.device;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.beacon.event.UserAction;
import com.tencent.start.sdk.logging.Logger;
import com.tencent.start.sdk.util.LazyValue;
import com.tencent.start.sdk.util.NetUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AppContextProvider {

    /**
     * Creates the shared instance on first get; create ignores its args, so all state arrives
     * through init.
     */
    public static LazyValue<AppContextProvider> FACTORY = new LazyValue<AppContextProvider>() {

        @Override
        public AppContextProvider create(Object... args) {
            return new AppContextProvider();
        }
    };

    public Context context;
    public String deviceId = "unknown";
    public int deviceType = DeviceType.DEVICE_TYPE_0;
    public int netType = NetType.NET_TYPE_0;
    public String channel = "default";

    public String configJson = null;
    public String brand = null;
    public String model = null;
    public String board = null;
    public String mac = "unknown";
    public String ip = "unknown";
    public String extraId = "unknown";
    public int source = 0;
    /**
     * Must be called before the lazy getters, toJsonString or vibrate, all of which read context;
     * config parsing runs last, so its values overwrite the defaults.
     */
    public void init(Context context, String channel,String configJson, String deviceId, int source) {
        this.context = context;
        this.channel = channel;
        this.configJson = configJson;
        this.deviceId = deviceId;
        this.source = source;
        parseConfig(configJson);
    }

    public static AppContextProvider getInstance() {
        return FACTORY.get();
    }

    private boolean isBlank(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * An empty string keeps the defaults. Keys are read in order and getString throws on a missing
     * key, so parsing stops at the first absent one. If mac is absent, brand, model and board are
     * set while mac, ip and extraId stay unknown. The solution key feeds board.
     */
    private void parseConfig(String config) {
        if (config.isEmpty()) return;
        try {
            JSONObject json = new JSONObject(config);
            brand=json.getString("brand");
            model=json.getString("model");
            board=json.getString("solution");
            mac=json.getString("mac");
            ip=json.getString("ip");
            extraId=json.getString("xid");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AppContextProvider() {}

    /**
     * A blank or unknown id triggers a lookup on every call until one succeeds; a failed lookup
     * leaves the old value in place.
     */
    public String getDeviceId() {
        if (isBlank(deviceId) || deviceId.equals("unknown")) {
            collectDeviceId(context);
        }
        return deviceId;
    }

    /**
     * Zero means not yet detected, so a device that detects as type 0 is re-examined on every
     * call.
     */
    public int getDeviceType() {
        if (deviceType == 0) {
            detectDeviceType(context);
        }
        return deviceType;
    }

    /**
     * Zero means not yet detected, so a result of 0 repeats detection on the next call.
     */
    public int getNetType() {
        if (netType == 0) {
            detectNetType(context);
        }
        return netType;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Config values win over Build for brand, model and board when non-null. A JSONException stops
     * filling and returns the fields written so far.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("brand", (brand != null) ? (brand) : (Build.BRAND));
            json.put("model", (model != null) ? (model) : (Build.MODEL));
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("version", Build.VERSION.RELEASE);
            json.put("board", (board != null) ? (board) : (Build.BOARD));
            json.put("hardware", Build.HARDWARE);
            int[] size = getResolution();
            // getResolution returns height first, so a 1080 by 2400 portrait screen is written as
            // 2400x1080.
            json.put("resolution", size[0] + "x" + size[1]);
            json.put("dpi", context.getResources().getDisplayMetrics().densityDpi);
            json.put("cpu", readCpuInfo()[0]);
            int cores = Runtime.getRuntime().availableProcessors();
            json.put("cpu_cores", cores);
            json.put("cpu_max_freq", getMaxCpuFreq(cores));
            json.put("gpu", "unknown");
            json.put("mem", readMemTotal());
            // The NetUtils frequency is multiplied by 1000 as a long.
            json.put("frequency", NetUtils.getFrequency(context) * 1000L);
            json.put("source",source);
            // config field
            json.put("mac", mac);
            json.put("ip", ip);
            json.put("extraId", extraId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private void collectDeviceId(Context context) {
        // The id comes from the Beacon SDK's QIMEI; an empty result keeps the current value.
        String devId = UserAction.getQIMEI();
        if (isBlank(devId)) {
            Logger.debug("devId = null");
            return;
        }
        deviceId = devId;
        Logger.debug("collectDeviceId devId=" + deviceId);
    }

    private void detectNetType(Context context) {
        // Maps NetUtils codes onto NetType: 0 to 0, 1 to 3, 2 through 5 to 1, 6 to 2, anything
        // else to 4.
        switch (NetUtils.getNetType(context)) {
            case 0:
                netType = NetType.NET_TYPE_0;
                break;
            case 1:
                netType = NetType.NET_TYPE_3;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                netType = NetType.NET_TYPE_1;
                break;
            case 6:
                netType = NetType.NET_TYPE_2;
                break;
            default:
                netType = NetType.NET_TYPE_4;
                break;
        }
        Logger.debug("current net type is " + netType);
    }

    private void detectDeviceType(Context context) {
        // Checks run in priority order: TV mode, desk mode, an extra-large screen layout, then a
        // phone radio; the first match wins, so a TV with a radio still reports type 6.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (null == uiModeManager) {
            deviceType = DeviceType.DEVICE_TYPE_0;
        } else if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            deviceType = DeviceType.DEVICE_TYPE_6;
        } else if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_DESK) {
            deviceType = DeviceType.DEVICE_TYPE_1;
        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            deviceType = DeviceType.DEVICE_TYPE_4;
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                deviceType = DeviceType.DEVICE_TYPE_3;
            } else {
                deviceType = DeviceType.DEVICE_TYPE_0;
            }
        }
        Logger.debug("current device type is " + deviceType);
    }

    /**
     * getRealSize, reached by reflection, reports the full display, which DisplayMetrics can
     * shrink by excluding system bars. If reflection fails or yields a zero side, the resource
     * metrics are used instead. The result is height first, then width.
     */
    private int[] getResolution() {
        int widthPixels = 0;
        int heightPixels = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        try {
            Point point = new Point();
            Method method = Display.class.getMethod("getRealSize", Point.class);
            method.invoke(display, point);
            widthPixels = point.x;
            heightPixels = point.y;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (widthPixels == 0 || heightPixels == 0) {
            widthPixels = context.getResources().getDisplayMetrics().widthPixels;
            heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        }
        return new int[]{heightPixels, widthPixels};
    }

    private String[] readCpuInfo() {
        String result = "";
        String cpuHardware = "";
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // Tokens from index 2 onward of the first line are joined with trailing spaces; a line
            // "model name : X Y" splits into model, name, :, X, Y and yields "name : X Y ".
            String[] arrayOfString = br.readLine().split("\\s+");
            for (int i = 2; i < arrayOfString.length; i++) {
                result = result + arrayOfString[i] + " ";
            }
            arrayOfString = br.readLine().split("\\s+");
            // Only the third whitespace-separated token of the second line is kept.
            cpuHardware += arrayOfString[2];
            br.close();
        } catch (IOException ignored) {
        }
        return new String[]{result, cpuHardware};
    }

    private long readMemTotal() {
        long memTotal;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String line = br.readLine();
            // The second token of the first line is in kB and becomes bytes: "MemTotal: 3809284
            // kB" gives 3809284 * 1024 = 3900706816. A missing line gives 0.
            memTotal = (line != null) ? Integer.parseInt(line.split("\\s+")[1]) * 1024L : 0L;
            br.close();
        } catch (IOException ignored) {
            // -1 marks an unreadable file, which keeps it apart from the 0 returned for an empty
            // one.
            memTotal = -1;
        }
        return memTotal;
    }

    /**
     * Reads each core's sysfs cpuinfo_max_freq, in kHz, and keeps the largest. A core whose file
     * cannot be read is skipped: values 1804800 and 2419200 give 2419200, and 0 is returned when
     * none can be read.
     */
    public static int getMaxCpuFreq(int cores) {
        int result = 0;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            for (int i = 0; i < cores; i++) {
                try {
                    fr = new FileReader("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
                    br = new BufferedReader(fr);
                    String text = br.readLine();
                    int freq = (text != null) ? Integer.parseInt(text.trim()) : 0;
                    try {
                        fr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (freq > result) {
                        result = freq;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (fr != null) {
                        try {
                            fr.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (result < 0) {
                        result = 0;
                    }
                }
            }
        } finally {
            // Closes the last readers again as a final guard once the loop ends.
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Numeric codes stored in deviceType; 0 is also the undetected default that getDeviceType
     * tests.
     */
    public class DeviceType {
        public static final int DEVICE_TYPE_0 = 0;
        public static final int DEVICE_TYPE_1 = 1;
        public static final int DEVICE_TYPE_2 = 2;
        public static final int DEVICE_TYPE_3 = 3;
        public static final int DEVICE_TYPE_4 = 4;
        public static final int DEVICE_TYPE_5 = 5;
        public static final int DEVICE_TYPE_6 = 6;
    }

    /**
     * Numeric codes stored in netType; 0 is also the undetected default that getNetType tests.
     */
    public class NetType {
        public static final int NET_TYPE_0 = 0;
        public static final int NET_TYPE_1 = 1;
        public static final int NET_TYPE_2 = 2;
        public static final int NET_TYPE_3 = 3;
        public static final int NET_TYPE_4 = 4;
    }

    /**
     * Returns the relative name cache when no context is set. Otherwise it prefers the app's
     * external cache directory when storage is mounted or built in, and falls back to the internal
     * cache directory. It reads the context through the shared instance, not this object.
     */
    public String getTempDirectory() {
        if (AppContextProvider.getInstance().getContext() == null) {
            return "cache";
        }

        String cachePath = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            try {
                // requireNonNull turns a null external directory into the caught exception,
                // leaving cachePath null so the fallback below runs.
                cachePath = Objects.requireNonNull(AppContextProvider.getInstance().getContext().getExternalCacheDir()).getPath();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        if (cachePath == null || cachePath.isEmpty()) {
            cachePath = AppContextProvider.getInstance().getContext().getCacheDir().getPath();
        }

        return cachePath;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Left and right motor strengths are summed; a sum of zero or less, which negative shorts can
     * produce, skips vibration. Each call is a single 200 ms pulse.
     */
    public void vibrate(int type, short left, short right) {
        Logger.ignore("processVibration index=" + type + " l=" + left + " r=" + right);
        if (context != null) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                int value = left + right;
                if (value > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // scale the combined motor strength to an amplitude in 1..255
                        int aValue = (int) (value * 255 / 131070.0F);
                        // left=right=32767 sums to 65534, and 65534*255/131070 gives 127.
                        // left=100, right=0 gives 0, which is raised to 1 here because
                        // createOneShot rejects amplitude 0.
                        if (aValue == 0) {
                            aValue = 1;
                        }
                        if (aValue > 255) {
                            aValue = 255;
                        }
                        vibrator.vibrate(VibrationEffect.createOneShot(200, aValue));
                    } else {
                        // Below API 26 there is no amplitude control, so strength only decides
                        // whether to vibrate.
                        vibrator.vibrate(200);
                    }
                }
            }
        }
    }
}
