/*
 * Detects whether the activity's screen has a cutout, measures its height, and lets an activity
 * draw full-screen into it. On API 28 and above, each method first reads the display cutout from
 * the decor view's root window insets. When that check finds nothing, or on older releases, the
 * code falls back to a branch per vendor, chosen by currentManufacturer(), that uses reflection, a
 * system property, a package feature or framework resources. fill() calls hasNotch() and, when
 * asked, fitNotch(), which stores its measured height in the shared notchHeight field so later
 * calls skip measuring. Exceptions inside attempt blocks are logged rather than thrown.
 */
package app.device.network

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import app.log.LogHelper
import app.util.Manufacturer
import app.util.currentManufacturer
import org.jetbrains.anko.attempt

/**
 * 刘海机型兼容工具类
 */
object NotchCompat {

    /**
     * 刘海高度缓存
     */
    var notchHeight: Int = -1

    /**
     * 是否存在刘海
     * @param activity
     * @return true：有刘海
     */
    fun hasNotch(activity: Activity): Boolean {
        //Android P之后使用Google官方API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // rootWindowInsets is null until the decor view is attached to a window, so a call
            // made before attachment skips this check and goes straight to the vendor branches.
            val insets = (activity.window.decorView.rootWindowInsets)
            if (insets != null) {
                val cutout = insets.displayCutout
                if (cutout != null
                    && cutout.boundingRects.isNotEmpty()
                ) {
                    // A cutout with at least one bounding rectangle counts as a notch; an empty
                    // list falls through to the vendor checks below instead of returning false.
                    return true
                }
            }
        }

        when {
            // Each vendor branch returns directly; any other manufacturer yields false, so on
            // those devices only the API 28 check above can report a notch.
            currentManufacturer() == Manufacturer.HUAWEI -> {
                var result = false
                // attempt captures any exception from loading or invoking the class; result then
                // stays false and the error is logged.
                attempt {
                    val clazz =
                        activity.window.context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                    val methods = clazz.getMethod("hasNotchInScreen")
                    // A non-Boolean return throws a ClassCastException inside attempt, leaving
                    // result false.
                    result = methods.invoke(clazz) as Boolean
                }.error?.let {
                    LogHelper.logError(it, "Error when hasNotch")
                }
                return result
            }

            currentManufacturer() == Manufacturer.XIAOMI -> {
                // Only a value equal to "1" counts as a notch, so "0", an empty string or any
                // other value returns false.
                return SystemPropertyUtils.getProperty(
                    "ro.miui.notch",
                    "0").run { this == "1" }

            }
            currentManufacturer() == Manufacturer.OPPO -> {
                return activity.window.context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
            }
            currentManufacturer() == Manufacturer.VIVO -> {
                var result = false
                attempt {
                    val clazz =
                        activity.window.context.classLoader.loadClass("android.util.FtFeature")
                    val method = clazz.getMethod("isFeatureSupport", Int::class.java)
                    result = method.invoke(clazz, 0x00000020) as Boolean
                }.error?.let {
                    LogHelper.logError(it, "Error when hasNotch")
                }
                return result
            }
            currentManufacturer() == Manufacturer.SAMSUNG -> {
                var result = false
                attempt {
                    val resources = activity.window.context.resources
                    val resourceId = resources.getIdentifier(
                        "config_mainBuiltInDisplayCutout",
                        "string",
                        "android"
                    )
                    // getIdentifier returns 0 when the framework has no such string; when it
                    // exists, any non-empty value is taken as a cutout definition.
                    result = if (resourceId > 0) {
                        val resourceValue = resources.getString(resourceId);
                        resourceValue.isNotEmpty();
                    } else {
                        false
                    }
                }.error?.let {
                    LogHelper.logError(it, "Error when hasNotch")
                }
                return result
            }
            else -> return false
        }
    }

    /**
     * 获取刘海高度，结果会缓存到notchHeight
     */
    fun fitNotch(activity: Activity): Int {
        // -1 marks the cache as empty; once a branch stores a measured height, including 0, every
        // later call returns it without calling hasNotch, even for a different activity.
        if (notchHeight != -1) {
            return notchHeight
        }

        // Devices without a notch get 0 but leave the cache at -1, so the check runs again on the
        // next call.
        if (!hasNotch(activity)) {
            return 0
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val insets = activity.window.decorView.rootWindowInsets
            if (insets != null) {
                val cutout = insets.displayCutout
                if (cutout != null && cutout.boundingRects.isNotEmpty()) {
                    // Only the top safe inset is used as the height, e.g. a 90 px top inset is
                    // cached and returned as 90.
                    notchHeight = cutout.safeInsetTop
                    return cutout.safeInsetTop
                }
            }
        }

        when {
            currentManufacturer() == Manufacturer.HUAWEI -> {
                // Starts as {0, 0} so that result[1] gives 0 when the reflective call fails; the
                // second element of the returned array is taken as the height.
                var result = intArrayOf(0, 0)
                attempt {
                    val clazz =
                        activity.window.context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                    val methods = clazz.getMethod("getNotchSize")
                    result = methods.invoke(clazz) as IntArray
                    // The cache is written inside attempt, so a failed call does not cache the
                    // default 0.
                    notchHeight = result[1]
                }.error?.let {
                    LogHelper.logError(it, "Error when getNotchHeight")
                }
                return result[1]
            }
            currentManufacturer() == Manufacturer.XIAOMI -> {
                var height = 0
                attempt {
                    val resId = activity.resources
                        .getIdentifier("notch_height", "dimen", "android")
                    // If neither resource exists the height is 0, and that 0 is cached as well.
                    height = if (resId > 0) {
                        //系统有notch尺寸的资源，则使用该尺寸
                        activity.resources.getDimensionPixelSize(resId)
                    } else {
                        //否则使用status bar的高度
                        val statusId = activity.resources
                            .getIdentifier("status_bar_height", "dimen", "android")
                        if (statusId > 0) {
                            activity.resources.getDimensionPixelSize(statusId)
                        } else {
                            0
                        }
                    }
                    notchHeight = height
                }.error?.let {
                    LogHelper.logError(it, "Error when getNotchHeight")
                }
                return height
            }
            // These vendors share one fallback: the status bar height stands in for the notch
            // height.
            arrayOf(Manufacturer.OPPO, Manufacturer.VIVO, Manufacturer.SAMSUNG).any { currentManufacturer() == it } -> {
                var result = 0
                attempt {
                    val id = activity.resources
                        .getIdentifier("status_bar_height", "dimen", "android")
                    result = if (id > 0) {
                        activity.resources.getDimensionPixelSize(id)
                    } else {
                        0
                    }
                    notchHeight = result
                }.error?.let {
                    LogHelper.logError(it, "Error when getNotchHeight")
                }
                return result
            }
            else -> return 0
        }
    }

    /**
     * 沉浸Activity
     * @param full 为true时将resizeView的高度调整为刘海高度
     * @param resizeView 需要调整高度的View
     */
    fun fill(activity: Activity, full: Boolean, resizeView: View?) {
        //全屏沉浸模式，系统栏被唤出后重新隐藏
        val decor = activity.window.decorView
        // LAYOUT_FULLSCREEN lets content lay out under the status bar, and IMMERSIVE_STICKY lets
        // bars that were swiped in hide again by themselves.
        val visibility =
            View.SYSTEM_UI_FLAG_LOW_PROFILE or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decor.systemUiVisibility = visibility
        // When the system clears FULLSCREEN, for example after bars are shown, the listener
        // reapplies the whole flag set; it replaces any listener set earlier on the decor view.
        decor.setOnSystemUiVisibilityChangeListener {
            if ((it and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                decor.systemUiVisibility = visibility
            }
        }

        //没有刘海直接返回
        if (!hasNotch(activity)) {
            // The immersive flags above still apply to devices without a notch; only the cutout
            // and resize steps are skipped.
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Reassigning window.attributes makes the window apply the changed mode; SHORT_EDGES
            // lets content extend into cutouts on the short screen edges.
            activity.window.attributes = activity.window.attributes.apply { layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES }
        } else {
            // Below API 28 the vendor blocks are separate ifs, each applying its own reflective
            // window setting; a vendor matching none of them gets no cutout setting.
            if (currentManufacturer() == Manufacturer.HUAWEI) {
                attempt {
                    val layoutParams = activity.window.attributes
                    val layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx")
                    val con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams::class.java)
                    // The flag is added through a wrapper built around the window's current
                    // attributes object.
                    val layoutParamsExObj = con.newInstance(layoutParams)
                    val method = layoutParamsExCls.getMethod("addHwFlags", Int::class.java)
                    //允许window扩展到刘海区域
                    method.invoke(layoutParamsExObj, 0x00010000)
                }.error?.let {
                    LogHelper.logError(it, "Error when fitNotch")
                }
            }
            if (currentManufacturer() == Manufacturer.XIAOMI) {
                val clazz = Window::class.java

                attempt {
                    val method = clazz.getMethod("addExtraFlags", Int::class.java)
                    if (!method.isAccessible) {
                        method.isAccessible = true
                    }
                    method.invoke(activity.window, 0x00000100 or 0x00000200 or 0x00000400)
                }.error?.let {
                    LogHelper.logError(it, "Error when fitNotch")
                }
            }
            if (currentManufacturer() == Manufacturer.SAMSUNG) {
                attempt {
                    val params = activity.window.attributes;
                    val cls = params.javaClass;
                    // getField resolves the public field at run time, so on a build without it a
                    // NoSuchFieldException is caught and logged; otherwise the attributes are
                    // reassigned so the window picks up the change.
                    val field = cls.getField("layoutInDisplayCutoutMode");
                    field.isAccessible = true;
                    field.setInt(params, 1);
                    activity.window.attributes = params;
                }.error?.let {
                    LogHelper.logError(it, "Error when fitNotch")
                }
            }
        }

        //将View的高度调整为刘海高度
        if (full && resizeView != null) {
            // fitNotch may return a height cached by an earlier call; resizeView must already have
            // layout params, since their height is changed in place.
            val height = fitNotch(activity)
            resizeView.layoutParams.height = height
            LogHelper.d("Fill Activity $activity notchHeight $height")
        }
    }
}
