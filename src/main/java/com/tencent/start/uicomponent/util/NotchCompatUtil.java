/*
 * Detects whether the display has a notch, measures its height, and switches an activity's window
 * to full screen drawn into the notch area. Each query first tries the platform display cutout
 * from the decor view's root window insets on Android 9 and later, reached by reflection. When
 * that path gives no answer, it falls back to manufacturer-specific checks chosen by matching
 * Build.MANUFACTURER. getNotchHeight calls hasNotch before measuring and stores its result in the
 * static cachedNotchHeight, which all callers share for the life of the process. Root window
 * insets are null until the decor view is attached, so calls made before then skip the platform
 * path.
 */
package com.tencent.start.uicomponent.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Helpers for screens with a notch.<br>
 *
 * 获得刘海高度: getNotchHeight(activity)<br>
 * 获得外层内边距高度: get24DpInPixels(activity)<br>
 */
public final class NotchCompatUtil {

    /**
     * Switches the window to immersive full screen and lets it draw into the notch area.
     * @param activity Activity
     */
    public static void fitNotch(Activity activity) {
        // Sets immersive sticky full screen with the layout extended under the system bars; the
        // listener sets the same flags again on every system bar visibility change, so bars the
        // system shows get hidden again.
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        });
        // Without a notch only the full-screen flags are applied; because hasNotch runs now, on
        // Android 9 and later the decor view must already be attached for the cutout to be seen.
        if (!NotchCompatUtil.hasNotch(activity)) {
            return;
        }
        // Android 9 及之后，用官方的配置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The field is set on the window's own attributes, which are then passed back to
            // setAttributes to apply the cutout mode. Success returns so no manufacturer branch
            // runs, and a failure is logged and falls through to those branches.
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Class<?> layoutParamsExCls = lp.getClass();
                Field layoutInDisplayCutoutModeField = layoutParamsExCls.getDeclaredField("layoutInDisplayCutoutMode");
                layoutInDisplayCutoutModeField.setInt(lp, 1/*LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES*/);
                activity.getWindow().setAttributes(lp);
                return;
            } catch (Exception e) {
                LogUtil.errorWithThrowable("CompatUtil", "Error when fitNotch with layoutInDisplayCutoutMode", e);
            }
        }
        // 华为
        if (Build.MANUFACTURER.toUpperCase().contains("HUAWEI")) {
            try {
                WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
                Object layoutParamsExObj = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class).newInstance(layoutParams);
                Method addHwFlagsMethod = layoutParamsExCls.getMethod("addHwFlags", int.class);
                addHwFlagsMethod.invoke(layoutParamsExObj, 0x00010000/*FLAG_NOTCH_SUPPORT*/);
            } catch (Exception e) {
                LogUtil.error("CompatUtil", "Error when fitNotch with HUAWEI");
            }
        }
        // 小米
        else if (Build.MANUFACTURER.toUpperCase().contains("XIAOMI")) {
            try {
                // The window's public addExtraFlags method is looked up and called with a combined
                // flag value; a failure is logged without the exception.
                Method method = activity.getWindow().getClass().getMethod("addExtraFlags", int.class);
                if (!method.isAccessible()) method.setAccessible(true);
                method.invoke(activity.getWindow(), 0x00000100 | 0x00000200 | 0x00000400);
            } catch (Exception e) {
                LogUtil.error("CompatUtil", "Error when fitNotch with XIAOMI");
            }
        }
        // 三星
        else if (Build.MANUFACTURER.toUpperCase().contains("SAMSUNG")) {
            try {
                WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                Class<?> layoutParamsExCls = layoutParams.getClass();
                // getField only finds a public field, unlike the getDeclaredField lookup above;
                // setAccessible is called only when reflection reports the field inaccessible.
                Field layoutInDisplayCutoutModeField = layoutParamsExCls.getField("layoutInDisplayCutoutMode");
                if (!layoutInDisplayCutoutModeField.isAccessible())
                    layoutInDisplayCutoutModeField.setAccessible(true);
                layoutInDisplayCutoutModeField.setInt(layoutParams, 1/*LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES*/);
                activity.getWindow().setAttributes(layoutParams);
            } catch (Exception e) {
                LogUtil.error("CompatUtil", "Error when getNotchHeight with SAMSUNG");
            }
        }
    }

    /**
     * Returns 24dp converted to pixels, rounded.
     * @param activity Activity
     */
    public static int get24DpInPixels(Activity activity) {
        // Adding 0.5 before the int cast rounds to nearest: at density 1.33125, 24 dp is 31.95 and
        // becomes 32 where truncation would give 31; at density 2.75 it is exactly 66.
        return (int) (24 * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * compat multiple SDK version and multiple device ROM
     * @param activity Activity
     */
    public static int getNotchHeight(Activity activity) {
        // Once any branch has stored a height, the cached value is returned without looking at the
        // window again; setting the field back to -1 forces a new measurement. A screen without a
        // notch returns 0 uncached, so detection repeats on the next call.
        if (cachedNotchHeight != -1) return cachedNotchHeight;
        if (!hasNotch(activity)) return 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // When the insets are null, as before the decor view is attached, the manufacturer
            // branches below decide.
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                try {
                   Method getDisplayCutoutMethod = WindowInsets.class.getDeclaredMethod("getDisplayCutout");
                   Object displayCutout = getDisplayCutoutMethod.invoke(windowInsets);
                   if (displayCutout != null) {
                       Class<?> dispalyCutoutCls = displayCutout.getClass();
                       Method getSafeInsetTopMethod = dispalyCutoutCls.getDeclaredMethod("getSafeInsetTop");
                       Method getSafeInsetBottomMethod = dispalyCutoutCls.getDeclaredMethod("getSafeInsetBottom");
                       Method getSafeInsetLeftMethod = dispalyCutoutCls.getDeclaredMethod("getSafeInsetLeft");
                       Method getSafeInsetRightMethod = dispalyCutoutCls.getDeclaredMethod("getSafeInsetRight");
                       Method getBoundingRectsMethod = dispalyCutoutCls.getDeclaredMethod("getBoundingRects");
                       int safeInsetTop = (int)getSafeInsetTopMethod.invoke(displayCutout);
                       int safeInsetBottom = (int)getSafeInsetBottomMethod.invoke(displayCutout);
                       int safeInsetLeft = (int)getSafeInsetLeftMethod.invoke(displayCutout);
                       int safeInsetRight = (int)getSafeInsetRightMethod.invoke(displayCutout);
                       Rect rect = new Rect();
                       rect.set(safeInsetLeft, safeInsetTop, safeInsetRight, safeInsetBottom);
                       List<Rect> rects = (List<Rect>)getBoundingRectsMethod.invoke(displayCutout);
                       // The result is the top safe inset, used only when the cutout reports at
                       // least one bounding rectangle; otherwise the manufacturer branches below
                       // are tried.
                       if (rects != null && !rects.isEmpty()) {
                           cachedNotchHeight = safeInsetTop;
                           return safeInsetTop;
                       }
                   }
                } catch (Exception e) {
                    LogUtil.errorWithThrowable("CompatUtil", "Error when getNotchHeight with getDisplayCutout", e);
                }
            }
        }
        // 华为
        if (Build.MANUFACTURER.toUpperCase().contains("HUAWEI")) {
            // A failed lookup leaves {0, 0}, so 0 is returned uncached, and this branch returns
            // without trying any other source.
            int[] notchSize = {0, 0}; // width, height
            try {
                ClassLoader classLoader = activity.getWindow().getContext().getClassLoader();
                Class<?> hwNotchSizeUtilCls = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method getNotchSizeMethod = hwNotchSizeUtilCls.getMethod("getNotchSize");
                notchSize = (int[])getNotchSizeMethod.invoke(hwNotchSizeUtilCls);
                cachedNotchHeight = notchSize[1];
            } catch (Exception e) {
                LogUtil.error("CompatUtil", "Error when getNotchHeight with HUAWEI");
            }
            return notchSize[1];
        }
        // 小米
        else if (Build.MANUFACTURER.toUpperCase().contains("XIAOMI")) {
            try {
                // getIdentifier returns 0 for a missing resource, so the notch dimension falls
                // back to the status bar height; if neither exists, the method ends with 0
                // uncached.
                int resourceId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
                if (resourceId <= 0) {
                    resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                }
                if (resourceId > 0) {
                    cachedNotchHeight = activity.getResources().getDimensionPixelSize(resourceId);
                    return cachedNotchHeight;
                }
            } catch (Exception e) {
                LogUtil.error("CompatUtil", "Error when getNotchHeight with XIAOMI");
            }
        }
        // OPPO、VIVO、三星，直接使用status_bar_height即可
        else if (Build.MANUFACTURER.toUpperCase().contains("OPPO") || Build.MANUFACTURER.toUpperCase().contains("VIVO") || Build.MANUFACTURER.toUpperCase().contains("SAMSUNG")) {
            try {
                // For these manufacturers the status bar height is taken as the notch height; a
                // missing resource falls through to return 0.
                int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    cachedNotchHeight = activity.getResources().getDimensionPixelSize(resourceId);
                    return cachedNotchHeight;
                }
            } catch (Exception e) {
                LogUtil.error("CompatUtil", "Error when getNotchHeight with OPPO VIVO SAMSUNG");
            }
        }
        // Also reached on Android 9 and later when the cutout has no bounding rectangles and no
        // manufacturer branch matches.
        return 0;
    }

    /**
     * compat multiple SDK version and multiple device ROM
     * @param activity Activity
     */
    public static boolean hasNotch(Activity activity) {
        // Android 9 及之后，用官方的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A missing or empty bounding rectangle list is not taken as "no notch" here; the
            // manufacturer checks below still run.
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                try {
                    Method getDisplayCutoutMethod = WindowInsets.class.getDeclaredMethod("getDisplayCutout");
                    Object displayCutout = getDisplayCutoutMethod.invoke(windowInsets);
                    if (displayCutout != null) {
                        Class<?> dispalyCutoutCls = displayCutout.getClass();
                        Method getBoundingRectsMethod = dispalyCutoutCls.getDeclaredMethod("getBoundingRects");
                        List<Rect> rects = (List<Rect>)getBoundingRectsMethod.invoke(displayCutout);
                        if (rects != null && !rects.isEmpty()) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    LogUtil.errorWithThrowable("CompatUtil", "Error when hasNotch with getDisplayCutout", e);
                }
            }
        }
        // 华为
        if (Build.MANUFACTURER.toUpperCase().contains("HUAWEI")) {
            // Each manufacturer branch starts from false, so a failed reflective lookup reports no
            // notch; errors are logged without the exception.
            boolean hasNotch = false;
            try {
                ClassLoader classLoader = activity.getWindow().getContext().getClassLoader();
                Class<?> hwNotchSizeUtilCls = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method getNotchSizeMethod = hwNotchSizeUtilCls.getMethod("hasNotchInScreen");
                hasNotch = (boolean)getNotchSizeMethod.invoke(hwNotchSizeUtilCls);
            } catch (Exception e) {
                LogUtil.error("CompatUtil", "Error when hasNotch with HUAWEI");
            }
            return hasNotch;
        }
        // 小米
        else if (Build.MANUFACTURER.toUpperCase().contains("XIAOMI")) {
            boolean hasNotch = false;
            try {
                // Reads a system property through the hidden SystemProperties class. Only the
                // exact value "1" counts as a notch, and a null value throws inside the try,
                // giving false.
                Class<?> systemPropertiesCls = Class.forName("android.os.SystemProperties");
                Method getMethod = systemPropertiesCls.getMethod("get", String.class);
                String node = (String) getMethod.invoke(systemPropertiesCls, "ro.miui.notch");
                hasNotch = node.equals("1");
            } catch (Exception e) {
                LogUtil.error("CompatUtil", "Error when hasNotch with XIAOMI");
            }
            return hasNotch;
        }
        // OPPO
        else if (Build.MANUFACTURER.toUpperCase().contains("OPPO")) {
            // Returns the package manager's answer directly; an exception falls through to the
            // final return false.
            try {
                Context context = activity.getWindow().getContext();
                PackageManager pm = context.getPackageManager();
                return pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            } catch (Exception e) {
                LogUtil.error("CompatUtil", "Error when hasNotch with OPPO");
            }
        }
        // VIVO
        else if (Build.MANUFACTURER.toUpperCase().contains("VIVO")) {
            boolean hasNotch = false;
            try {
                ClassLoader classLoader = activity.getWindow().getContext().getClassLoader();
                Class<?> ftFeatureCls = classLoader.loadClass("android.util.FtFeature");
                Method getNotchSizeMethod = ftFeatureCls.getMethod("isFeatureSupport", int.class);
                hasNotch = (boolean)getNotchSizeMethod.invoke(ftFeatureCls, 0x00000020);
            } catch (Exception e) {
                LogUtil.error("CompatUtil", "Error when hasNotch with VIVO");
            }
            return hasNotch;
        }
        // 三星
        else if (Build.MANUFACTURER.toUpperCase().contains("SAMSUNG")) {
            boolean hasNotch = false;
            try {
                // A non-empty built-in cutout configuration string means a notch; a missing
                // resource, with id 0, keeps false.
                Context context = activity.getWindow().getContext();
                Resources resources = context.getResources();
                int res = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string" , "android");
                if (res > 0) {
                    hasNotch = !resources.getString(res).isEmpty();
                }
            } catch (Exception e) {
                LogUtil.error("CompatUtil", "Error when hasNotch with SAMSUNG");
            }
            return hasNotch;
        }
        return false;
    }

    /**
     * -1 means no height has been stored yet; being public and static, it is shared by every
     * caller in the process.
     */
    public static int cachedNotchHeight = -1;

}
