/*
 * Static helpers for the library. They cover hex dumps and big-endian conversion between integers
 * and byte arrays, integer clamping, and app and process details read through the Context from
 * RepidaSDK.getAppContext(). They also build device identifiers and rewrite or URL-encode strings
 * for reports. Many helpers catch their own exceptions and return a fallback such as "", null, 0
 * or the input URL instead of throwing. The Android ID is cached in a static field after the first
 * non-blank lookup, and judgeScheIp applies the same address rules as InetUtils.isIPValid.
 */
package com.tencent.repidalib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.repidalib.RepidaSDK;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class Utils {
    /**
     * Cache filled by getAndroidId. A blank value (empty or whitespace only) makes the next call
     * query the settings again.
     */
    public static String sAndroidId = "";
    public static String sImei = "";
    public static String sImsi = "";
    public static String sMac = "";

    /**
     * Hex-dumps bytes from start, two lowercase digits per byte, after clamping size to what
     * remains past start. For example, {0x1A, (byte)0xFF} gives "size:2,content:1aff". Masking
     * each nibble with 0x0F undoes the sign extension of negative bytes. If start is past the end,
     * the clamped size is negative and no digits are written.
     */
    public static String buf_to_string(byte[] buf, int start, int size) {
        if (buf == null) {
            return "null";
        }
        size = Math.min(size, (buf.length - start));
        StringBuffer str = new StringBuffer("size:" + size + ",content:");
        for (int i = start; i < start + size; ++i) {
            str.append(Integer.toHexString((int) ((buf[i] >> 4) & 0x0F)));
            str.append(Integer.toHexString((int) (buf[i] & 0x0F)));
        }
        return str.toString();
    }

    public static String buf_to_string(byte[] buf) {
        if (buf == null) {
            return "null";
        }
        return buf_to_string(buf, 0, buf.length);
    }

    /**
     * Returns What only when value lies outside [min, max] and What itself lies inside; otherwise
     * value is clamped. With range 0–10: value 15 and What 5 give 5, value 15 and What 20 give 10,
     * and value 7 gives 7.
     */
    public static int LimitValue(int value, int min, int max, int What) {
        if ((value >= min && value <= max)
                || (What < min || What > max)) {
            return LimitValue(value, min, max);
        } else {
            return What;
        }
    }

    /**
     * Clamps value into [min, max]; for example, -3 in 0–10 gives 0. If min exceeds max, the
     * result is always max.
     */
    public static int LimitValue(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Unlike TextUtils.isEmpty, whitespace-only text such as "  " counts as empty.
     */
    public static boolean isEmpty(String str) {
        if (null == str) {
            return true;
        }
        return 0 == str.trim().length();
    }
    public static boolean isEmpty(byte[] a) {
        return null == a || a.length <= 0;
    }

    /**
     * Math.random() is in [0, 1), so the product stays below 2147483647. The truncating cast
     * therefore yields a non-negative value of at most Integer.MAX_VALUE - 1.
     */
    public static int getRadomInt() {
        return (int)(Math.random() * 2.147483647E9);
    }

    /**
     * Big-endian order: 0x1234 becomes {0x12, 0x34}.
     */
    public static byte[] short_to_buf(short s) {
        byte[] buf = new byte[2];
        buf[0] = (byte) ((s & 0xFF00) >> 8);
        buf[1] = (byte) (s & 0xFF);
        return buf;
    }

    /**
     * Reads four bytes big-endian from start_pos, which must have four bytes available. Each
     * shifted byte is masked to its own 8 bits to drop sign extension, so the sum equals a bitwise
     * OR. For example, {0x00, 0x00, 0x01, (byte)0x80} gives 0x180 = 384.
     */
    public static int buf_to_int32(byte[] buf, int start_pos) {
        return (int) (
                (buf[start_pos + 0] << 24 & 0xFF000000)
                        + (buf[start_pos + 1] << 16 & 0x00FF0000)
                        + (buf[start_pos + 2] << 8 & 0x0000FF00)
                        + (buf[start_pos + 3] << 0 & 0x000000FF));
    }

    /**
     * Inverse of buf_to_int32: 384 becomes {0x00, 0x00, 0x01, 0x80}. The byte casts keep only the
     * low 8 bits, so sign propagation from >> on negative values has no effect.
     */
    public static byte[] int32_to_buf(int a) {
        byte[] buf = new byte[4];
        buf[0] = (byte) ((a & 0xFF000000) >> 24);
        buf[1] = (byte) ((a & 0x00FF0000) >> 16);
        buf[2] = (byte) ((a & 0x0000FF00) >> 8);
        buf[3] = (byte) ((a & 0x000000FF) >> 0);
        return buf;
    }

    public static String getPackageName() {
        Context context = RepidaSDK.getAppContext();
        if (context == null) {
            return null;
        }
        return context.getPackageName();
    }

    /**
     * Looks up this app's own package. Returns null when there is no context or the lookup throws.
     */
    public static String getAppVersionName() {
        Context context = RepidaSDK.getAppContext();
        if (context == null) {
            return null;
        }
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Uses the same lookup as getAppVersionName, but returns 0 when the context is missing or the
     * lookup fails, so 0 also signals failure.
     */
    public static int getAppVersionCode() {
        Context context = RepidaSDK.getAppContext();
        if (context == null) {
            return 0;
        }
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Formats with the default locale and time zone. An invalid pattern makes SimpleDateFormat
     * throw, which is caught and yields "".
     */
    public static String getStringDate(long milliseconds, String formatter) {
        String dateStr = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat(formatter);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(milliseconds);
            dateStr = format.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Blocking name lookup that returns, as text, the first address InetAddress.getByName gives;
     * any failure yields "". A literal IP passed as host comes back without a DNS query.
     */
    public static String getDNSIP(String host) {
        String strIP = "";
        try {
            InetAddress inetaddress = InetAddress.getByName(host);
            String ip = inetaddress.getHostAddress();

            strIP = ip;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return strIP;
    }

    /**
     * Only the read-write mounted state counts, so read-only media returns false.
     */
    public static boolean isExternalStorageReady() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * Decodes as UTF-8, falling back to the platform charset if UTF-8 is reported unsupported. src
     * must not be null.
     */
    public static final String encodeByteArrayToString(byte[] src) {
        String result = "";
        try {
            result = new String(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            result = new String(src);
        }
        return result;
    }

    /**
     * Finds the pid among the running app processes reported by ActivityManager. Returns null when
     * the service or the list is unavailable or no entry matches.
     */
    public static String getProcessName(Context context, int pid) {
        Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager am = null;
        if (service != null) {
            try {
                am = (ActivityManager) service;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
            if(appProcessList == null || appProcessList.size() <= 0){
                return null;
            }else{
                for(int i = 0, c = appProcessList.size(); i < c; i++){
                    ActivityManager.RunningAppProcessInfo info = appProcessList.get(i);
                    if(info != null && info.pid == pid){
                        return info.processName;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Reads /proc/<pid>/cmdline, whose arguments end in NUL bytes with no newline. readLine
     * therefore returns the whole content, and trim() strips the trailing NUL because it is a
     * character at or below ' '. NULs between multiple arguments remain. Returns null if the file
     * cannot be read, and errors on close are ignored.
     */
    public static String getProcessName(int pid) {
        String processName = null;
        BufferedReader reader = null;
        String commandPath = "/proc/" + pid + "/cmdline";
        try {
            reader = new BufferedReader(new FileReader(commandPath));
            processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) processName = processName.trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return processName;
    }

    /**
     * Joins the first two lines of the stack trace without a separator: the throwable's text and
     * its top frame. A single line is returned alone, and empty trace text gives "".
     */
    public static String exceptionStackTop(Throwable e) {
        String stackStr = android.util.Log.getStackTraceString(e);
        if (!TextUtils.isEmpty(stackStr)) {
            String[] lines = stackStr.split("\n");
            if (lines.length >= 2) {
                return lines[0] + lines[1];
            } else if (lines.length == 1) {
                return lines[0];
            }
        }
        return "";
    }

    /**
     * Builds "35" plus 13 digits, each the length of one Build field modulo 10, for 15 characters
     * in total. For example, a 12-character MODEL contributes '2'. Because % binds tighter than +
     * and the expression starts with "", every + concatenates rather than adds. Any exception,
     * such as a null field, leaves the result "".
     */
    public static String getPseudoId() {
        String uniqueId = "";
        try {
            final String TAIL_LENGHT = "" + Build.BOARD.length() % 10
                                 + Build.BRAND.length() % 10
                                 + Build.CPU_ABI.length() % 10
                                 + Build.DEVICE.length() % 10
                                 + Build.DISPLAY.length() % 10
                                 + Build.HOST.length() % 10
                                 + Build.ID.length() % 10
                                 + Build.MANUFACTURER.length() % 10
                                 + Build.MODEL.length() % 10
                                 + Build.PRODUCT.length() % 10
                                 + Build.TAGS.length() % 10
                                 + Build.TYPE.length() % 10
                                 + Build.USER.length() % 10;

            uniqueId = "35" + TAIL_LENGHT;
        } catch (Throwable e) {
        }
        return uniqueId;
    }

    /**
     * Queries Settings.Secure only while the cache is blank, then serves the cached value. A
     * failure such as a missing context returns "" without touching the cache, so the next call
     * retries. If the setting itself is null, null is stored and returned, and the next call
     * queries again.
     */
    public static String getAndroidId() {
        try {
            if (isEmpty(sAndroidId)) {
                sAndroidId = Settings.Secure.getString(RepidaSDK.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Throwable e) {
            return "";
        }
        return sAndroidId;
    }

    /**
     * Makes the same decision as InetUtils.isIPValid, with the IPv4 rule written inline: four
     * dot-separated decimal groups, each 0–255. The final return true is reached only from the
     * IPv4 branch.
     */
    public static boolean judgeScheIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }

        //判断ip地址
        if (ip.contains(":")) {
            if (ip.charAt(0) == '[' && ip.charAt(ip.length() - 1) == ']') {
                return InetUtils.isValidInet6Address(ip.substring(1, ip.length() - 1));
            } else {
                return InetUtils.isValidInet6Address(ip);
            }
        } else {
            String[] groups = ip.split("\\.");
            if (groups.length != 4) {
                return false;
            }
            for (String group : groups) {
                int intVal = 0;
                try {
                    intVal = Integer.parseInt(group);
                } catch (NumberFormatException e) {
                    return false;
                }
                if (intVal < 0) {
                    return false;
                }
                if (intVal > 255) {
                    return false;
                }
            }
        }

        return true;
    }

    public static String replaceHost(String originUrl, String ip) {
        URL oldUrl = null;
        try {
            oldUrl = new URL(originUrl);
            StringBuilder newUrl = new StringBuilder();
            newUrl.append(oldUrl.getProtocol()).append("://").append(ip);
            // getPort() is -1 when the URL omits the port, so the scheme default stays implicit in
            // the result.
            if (oldUrl.getPort() != -1) {
                newUrl.append(":" + oldUrl.getPort());
            }
            newUrl.append(oldUrl.getPath());
            if(!TextUtils.isEmpty(oldUrl.getQuery())) {
                newUrl.append("?" + oldUrl.getQuery());
            }
            if(!TextUtils.isEmpty(oldUrl.getRef())) {
                newUrl.append("#" + oldUrl.getRef());
            }
            return newUrl.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return originUrl;
    }

    /**
     * Form-encodes with UTF-8, turning spaces into '+' and reserved characters into %XX. Empty
     * input or a failure yields "".
     */
    public static String changeStrToReport(String str) {
        String encoded = "";
        if (TextUtils.isEmpty(str)) {
            return encoded;
        }

        try {
            encoded = URLEncoder.encode(str, "UTF-8");
        } catch (Throwable e) {
            return encoded;
        }
        return encoded;
    }

    public static String changeUrlToReport(String url, boolean truncate) {
        String encoded = "";
        if (TextUtils.isEmpty(url)) {
            return encoded;
        }

        try {
            url = (truncate && url.length() > 30) ? url.substring(0, 30) : url;
            encoded = URLEncoder.encode(url, "UTF-8");
        } catch (Throwable e) {
            return encoded;
        }
        return encoded;
    }
}
