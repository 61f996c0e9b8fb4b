/*
 * Identifies the device and reports its brand-specific model, platform and version strings, along
 * with build fields, screen facts, paired Bluetooth devices and game controllers. Most lookups go
 * through getSystemProperty, which reads Android system properties by reflection and falls back to
 * a default on any failure. getModel, getPlatform and getVersion each lowercase ro.product.brand
 * and send it to a per-brand reader, which may read other properties, a content provider row, or
 * KKInfoUtils. No state is kept between calls, so each call reads the device afresh and the public
 * methods can be called in any order.
 */
package app.device.network

import android.annotation.SuppressLint
import android.app.Activity
import android.app.UiModeManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.database.Cursor
import android.net.Uri
import android.util.DisplayMetrics
import android.view.InputDevice
import app.log.LogHelper
import app.device.core.util.bluetooth.isRelevantDevice
import app.platform.tv.KKInfoUtils
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import java.lang.reflect.Modifier
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DeviceInfo {
    /**
     * Lowercase brand keys compared with the lowercased ro.product.brand in getModel, getPlatform
     * and getVersion; a new brand needs a branch in each of the three, or it falls to their else
     * branches.
     */
    const val BRAND_CHANGHONG = "changhong"
    const val BRAND_START_SHOW_TV = "start-show-tv"
    const val BRAND_SONY = "sony"
    const val BRAND_HISENSE = "hisense"
    const val BRAND_PHILIPS = "philips"
    const val BRAND_XIAOMI = "xiaomi"
    const val BRAND_SKYWORTH = "skyworth"
    const val BRAND_COOCAA = "coocaa"
    const val BRAND_TCL = "tcl"
    const val BRAND_XESS = "xess"
    const val BRAND_ROWA = "rowa"
    const val BRAND_FF = "ff"
    const val BRAND_SKYWORTHBOX = "skyworthbox"
    const val BRAND_BIUTV = "biutv"
    const val BRAND_PPTV = "pptv"
    const val BRAND_KONKA = "konka"
    /**
     * Queried by queryDeviceModelParts; its devicemodel column supplies model and platform for the
     * four brands that isTclGroup groups together.
     */
    val DEVICE_TOKEN_URI: Uri =
        Uri.parse("content://com.tcl.xian.StartandroidService.MyContentProvider/devicetoken")

    /**
     * Lists each public static final field of the named class as "name: value", one per line, with
     * array elements space-separated after "name:". The object passed to get is ignored because
     * the fields are static. Any throw, such as for an unknown class name, is logged and ends the
     * dump, returning whatever was appended before it.
     */
    private fun dumpClassFields(className: String): String {
        val sb = StringBuilder()
        try {
            val clazz = Class.forName(className)
            val fields = clazz.declaredFields.filter {
                Modifier.isFinal(it.modifiers) && Modifier.isStatic(it.modifiers) && Modifier.isPublic(
                    it.modifiers
                )
            }
            fields.forEach {
                val value = it.get(it.name)
                if (value.javaClass.isArray) {
                    sb.append("${it.name}:")
                    val array = value as Array<*>
                    array.forEach { each -> sb.append(" $each") }
                } else {
                    sb.append("${it.name}: ${value}")
                }
                sb.appendLine()
            }
        } catch (t: Throwable) {
            LogHelper.error(t, "Error when enumClassField $className")
        }
        return sb.toString()
    }

    /**
     * Concatenates the Build and Build.VERSION dumps, each followed by a blank line; the nested
     * class must be named by its binary name with "$" for Class.forName to find it.
     */
    fun getBuildInfo(): String {
        val sb = StringBuilder()
        sb.append(dumpClassFields("android.os.Build"))
        sb.appendLine()
        sb.append(dumpClassFields("android.os.Build\$VERSION"))
        sb.appendLine()
        return sb.toString()
    }

    /**
     * Television UI mode or a large-or-larger screen layout locks landscape, and every other
     * device locks portrait; changing requestedOrientation may make the system recreate the
     * activity.
     */
    fun setScreenOrientation(activity: Activity) {
        if (isTelevision(activity) || isLargeScreen(activity)) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            return
        }
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Calls the hidden static SystemProperties.get(key, def) by reflection, passing the class
     * object as the ignored receiver. If the class or method is missing or the call throws, the
     * stack trace is printed and default is returned, so callers get "" both for an unset property
     * and for a failed lookup.
     */
    private fun getSystemProperty(key: String, default: String): String {
        try {
            val systemPropertyClazz = Class.forName("android.os.SystemProperties")
            // SystemProperties.get(String key, String def)
            val getMethod = systemPropertyClazz.getMethod("get", String::class.java, String::class.java)
            return getMethod.invoke(systemPropertyClazz, key, default) as String
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return default
    }

    private fun getDisplayId(): String {
        // Used as the version for one brand; getBuildPrefix reads the same property and trims it
        // instead.
        return getSystemProperty("ro.build.display.id", "")
    }

    private fun getSoftwareVersionId(): String {
        return getSystemProperty("ro.software.version_id", "")
    }

    private fun getDeviceModel(): String {
        return getSystemProperty("ro.product.model", "")
    }

    private fun getBoardPlatform(): String {
        return getSystemProperty("ro.board.platform", "")
    }

    /**
     * Width and height in pixels as the resources' display metrics report them for the current
     * configuration.
     */
    fun getScreenSize(context: Context): Pair<Int, Int> {
        val metrics: DisplayMetrics = context.resources.displayMetrics
        return Pair(metrics.widthPixels, metrics.heightPixels)
    }

    // 定义 SkyworthBox 信息收集方法
    private fun getModelSkyworthBox(): String {
        // Reads the same property as getProductModel and getDeviceModel, so these brands differ
        // only in which branch selects it.
        return getSystemProperty("ro.product.model", "")
    }

    private fun getStbChip(): String {
        return getSystemProperty("ro.stb.chip", "")
    }

    private fun getHwSoftVersion(): String {
        return getSystemProperty("persist.sys.hwconfig.soft_ver", "")
    }

    /**
     * Keeps bonded devices that pass isRelevantDevice, logging name, type, class, address and bond
     * state for each kept one. With no default adapter the safe calls skip the loop and an empty
     * list is returned.
     */
    @SuppressLint("HardwareIds")
    fun getPairedBluetoothDevices(): List<BluetoothDevice> {
        val candidates = mutableListOf<BluetoothDevice>()
        val bt = BluetoothAdapter.getDefaultAdapter()
        bt?.bondedDevices?.forEach {
            if (isRelevantDevice(it)) {
                LogHelper.info("BluetoothDevice ${it.name} ${it.type} ${it.bluetoothClass} ${it.address} ${it.bondState}")
                candidates.add(it)
            }
        }
        return candidates
    }

    /**
     * Collects input device ids whose sources carry both the joystick and gamepad bits, skipping
     * names listed in ignoreName and names containing "Virtual". Ids keep the order of
     * InputDevice.getDeviceIds, and the contains check keeps each id once.
     */
    fun getGameControllerIds(): List<Int> {
        val gameControllerDeviceIds = mutableListOf<Int>()
        val ignoreName = listOf(
            "fpcsensor",
            "uinput-fpc",
            "eventserver-Joystick",
            "CH BT RC"
        )
        InputDevice.getDeviceIds().forEach { deviceId ->
            InputDevice.getDevice(deviceId)?.apply {
                LogHelper.info("DeviceUtil InputDevice[${this.controllerNumber}]:\n $this")
                // Each test compares the full source mask, so a device with only one of the two
                // sources is rejected; the ignore list needs an exact, case-sensitive name match.
                if ((sources and InputDevice.SOURCE_JOYSTICK == InputDevice.SOURCE_JOYSTICK)
                    && (sources and InputDevice.SOURCE_GAMEPAD == InputDevice.SOURCE_GAMEPAD)
                    && !ignoreName.contains(name)
                ) {
                    if (!name.contains("Virtual")) {
                        LogHelper.info("DeviceUtil Game Controller[${this.controllerNumber}]:\n $this")
                        if (!gameControllerDeviceIds.contains(deviceId)) {
                            gameControllerDeviceIds.add(deviceId)
                        }
                    }
                }
            }
        }
        return gameControllerDeviceIds
    }

    val isSony: Boolean
        get() = getBrand().lowercase() == BRAND_SONY
    /**
     * True for any of the four brand constants that getModel, getPlatform and getVersion route
     * through one shared branch.
     */
    val isTclGroup: Boolean
        get() {
            val brand = getBrand().lowercase()
            return brand == BRAND_TCL
                    || brand == BRAND_XESS
                    || brand == BRAND_FF
                    || brand == BRAND_ROWA
        }

    /**
     * Returns the property as stored, not lowercased; the brand switches lowercase it themselves,
     * while isRk3328Android compares it case-sensitively.
     */
    fun getBrand(): String { // ro.product.brand
        return getSystemProperty("ro.product.brand", "")
    }

    /**
     * Brand must equal "Android" exactly; that brand has no branch in getModel, so the model
     * compared is ro.product.model from the else branch.
     */
    fun isRk3328Android(context: Context): Boolean {
        return getBrand() == "Android" // Build.BRAND
                && getModel(context) == "rk3328" // ro.product.model
    }

    /**
     * Decides from the UI mode type alone, so a device in television mode counts regardless of its
     * screen layout.
     */
    fun isTelevision(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    fun isLargeScreen(context: Context): Boolean {
        // The infix and binds tighter than >=, so only the size bits are compared; both large and
        // xlarge layouts satisfy the test, small and normal do not.
        return context.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Unrecognised brands fall back to ro.product.model. For the four grouped brands the model is
     * the fourth dash-separated piece of the provider's devicemodel value, or "" when that value
     * is missing.
     */
    fun getModel(context: Context): String {
        val brand = getBrand().lowercase()
        val deviceModel = when (brand) {
            BRAND_CHANGHONG -> getChanghongProduct()
            BRAND_TCL, BRAND_XESS, BRAND_ROWA, BRAND_FF -> queryDeviceModelParts(context).first
            BRAND_SONY -> getProductModel()
            BRAND_HISENSE -> getTvSeries()
            BRAND_PHILIPS -> getTpvScaler()
            BRAND_XIAOMI -> getDeviceModel()
            BRAND_SKYWORTH, BRAND_COOCAA -> getSkyModelType()
            BRAND_SKYWORTHBOX -> getModelSkyworthBox()
            BRAND_BIUTV -> getPersistModel()
            BRAND_PPTV -> getPersistModel()
            BRAND_KONKA -> getMachineName(context)
            else -> getProductModel()
        }
        return deviceModel
    }

    private fun getMachineName(context: Context): String {
        return KKInfoUtils.getKKMachineName(context)
    }

    private fun getProductModel(): String {
        return getSystemProperty("ro.product.model", "")
    }

    private fun getTvSeries(): String {
        return getSystemProperty("ro.tv.series", "")
    }

    private fun getChanghongProduct(): String {
        return getSystemProperty("ro.changhong.product", "")
    }

    /**
     * An unrecognised brand yields the literal "start" rather than a property value. The grouped
     * brands take the third dash-separated piece of devicemodel, which means a second provider
     * query on top of any made by getModel.
     */
    fun getPlatform(context: Context): String {
        val brand = getBrand().lowercase()
        val devicePlatform =
            when (brand) {
                BRAND_ROWA, BRAND_TCL, BRAND_XESS, BRAND_FF -> queryDeviceModelParts(context).second
                BRAND_SONY -> getProductBoard()
                BRAND_CHANGHONG -> getBoardSuffix()
                BRAND_HISENSE -> getProductDevice()
                BRAND_PHILIPS -> getTpvScalerValue()
                BRAND_XIAOMI -> getBoardPlatform()
                BRAND_SKYWORTH, BRAND_COOCAA -> getSkyMid()
                BRAND_SKYWORTHBOX -> getStbChip()
                BRAND_BIUTV -> getPersistPlatform()
                BRAND_PPTV -> getPersistPlatform()
                BRAND_KONKA -> getKkPlatform(context)
                else -> "start"
            }
        return devicePlatform
    }

    private fun getKkPlatform(context: Context): String {
        return KKInfoUtils.getKKPlatform(context)
    }

    /**
     * Unrecognised brands again yield "start". The branch that calls getBuildDate throws when
     * ro.build.date.utc is empty or not a number, because no step on that path catches the parse
     * failure.
     */
    fun getVersion(context: Context): String {
        val brand = getBrand().lowercase()
        val deviceVersion = when (brand) {
            BRAND_CHANGHONG -> getBuildPrefix()
            BRAND_TCL, BRAND_XESS, BRAND_ROWA, BRAND_FF -> getSoftwareVersionId()
            BRAND_SONY -> getIncrementalVersion()
            BRAND_HISENSE -> getBuildDate()
            BRAND_PHILIPS -> getTpvSystemVersion()
            BRAND_XIAOMI -> getDisplayId()
            BRAND_SKYWORTH, BRAND_COOCAA -> getSkyVersion()
            BRAND_SKYWORTHBOX -> getHwSoftVersion()
            BRAND_BIUTV -> getProductVersion()
            BRAND_PPTV -> getProductVersion()
            BRAND_KONKA -> getKkVersion(context)
            else -> "start"
        }
        return deviceVersion
    }

    private fun getKkVersion(context: Context): String {
        return KKInfoUtils.getKKVersion(context)
    }

    private fun getSdkVersion(): String? {
        var fileReader: FileReader? = null
        try {
            fileReader = FileReader("/proc/msp/sys")
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            IoUtils.closeQuietly(fileReader)
        }
        val bufferedReader = BufferedReader(fileReader ?: return null)
        var deviceVersion: String? = null
        try {
            try {
                while (true) {
                    val line = bufferedReader.readLine() ?: break
                    if (line.contains("SDK_VERSION")) {
                        deviceVersion = try {
                            line.substring(line.indexOf(':') + 2)
                        } catch (e: RuntimeException) {
                            val version = line.split(" +".toRegex()).toTypedArray()
                            if (version.size >= 2)
                                version[version.size - 1] + version[version.size - 2]
                            else "UN_KNOWN"
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } finally {
            IoUtils.closeQuietly(bufferedReader)
        }
        return deviceVersion
    }

    /**
     * Queries the device token provider and keeps the devicemodel value of the last row. The value
     * is split on "-" and needs at least four pieces: "a-b-c-d" gives model "d" and platform "c".
     * A null cursor, no rows, an empty value or fewer than four pieces all give empty strings.
     */
    private fun queryDeviceModelParts(context: Context): Pair<String, String> {
        var model = ""
        var platform = ""
        val cursor: Cursor? = context.contentResolver.query(
            DEVICE_TOKEN_URI,
            arrayOf(
                "activeflag",
                "deviceid",
                "dum",
                "devicemodel",
                "activekey",
                "didtoken",
                "token",
                "huanid",
                "license_type",
                "license_data"
            ),
            null, null, null
        )
        if (cursor != null && cursor.moveToFirst()) {
            var s: String? = null
            do {
                // Each row overwrites s, so with several rows only the last row's devicemodel is
                // used.
                s = cursor.getString(cursor.getColumnIndex("devicemodel"))
            } while (cursor.moveToNext())
            cursor.close()
            if (s == null || s.isEmpty()) {
                return Pair("", "")
            }
            try {
                val parts = s.split("-")
                if (parts.size >= 4) {
                    model = parts[3]
                    platform = parts[2]
                }
            } catch (e: Exception) {
                return Pair("", "")
            }
        }
        return Pair(model, platform)
    }

    // SKYWORTH
    private fun getSkyModelType(): String {
        // Joins model and type with "_"; when both properties are unset the result is "_", not an
        // empty string.
        return getSkyModel() + "_" + getSkyType()// ro.build.skymodel_ro.build.skytype
    }

    private fun getSkyModel(): String {
        return getSystemProperty("ro.build.skymodel", "")
    }

    private fun getSkyType(): String {
        return getSystemProperty("ro.build.skytype", "")
    }

    private fun getSkyMid(): String {
        return getSystemProperty("ro.build.skymid", "")
    }

    private fun getSkyVersion(): String {
        return getSystemProperty("ro.build.skyversion", "")
    }

    // HISENSE
    private fun getProductDevice(): String {
        return getSystemProperty("ro.product.device", "")
    }

    private fun getBuildDateUtc(): String {
        return getSystemProperty("ro.build.date.utc", "")
    }

    private fun getBuildDate(): String {
        // The property holds seconds since the epoch, so it is scaled to milliseconds for Date;
        // the date is then formatted in the default time zone, so a build near midnight UTC can
        // land on a neighbouring day.
        val timestamp = getBuildDateUtc().toLong() * 1000
        val cal = Date(timestamp)
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return getDateCode(simpleDateFormat.format(cal))
    }

    // letter for the two-digit year, followed by month and day of a "yyyy-MM-dd" date
    private fun getDateCode(dateTime: String): String {
        // Reads the year from indexes 2–3, the month from 5–6 and the day from 8–9, so the input
        // must be a date of at least ten characters in yyyy-MM-dd layout. For "2021-03-15" the
        // year "21" maps to "L".
        val sb = StringBuilder()
        val year = dateTime.substring(2, 4)
        var code = ""
        val yearNumber = year.toInt()
        val diff = yearNumber - 10
        // Years missing from the table use (year - 10) % 26 instead: year "45" gives diff 35, rest
        // 9 and code "J". A rest with no branch, or a negative rest from a year below 10, leaves
        // code at "A".
        val rest = diff % 26
        when (year) {
            "10" -> code = "A"
            "11" -> code = "B"
            "12" -> code = "C"
            "13" -> code = "D"
            "14" -> code = "E"
            "15" -> code = "F"
            "16" -> code = "G"
            "17" -> code = "H"
            "18" -> code = "I"
            "19" -> code = "J"
            "20" -> code = "K"
            "21" -> code = "L"
            "22" -> code = "M"
            "31" -> code = "V"
            "32" -> code = "W"
            "33" -> code = "X"
            "34" -> code = "Y"
            "35" -> code = "Z"
        }
        if (code == "") {
            if (rest == 0) code = "A"
            else if (rest == 1) code = "B"
            else if (rest == 2) code = "C"
            else if (rest == 3) code = "D"
            else if (rest == 4) code = "E"
            else if (rest == 5) code = "F"
            else if (rest == 6) code = "G"
            else if (rest == 7) code = "H"
            else if (rest == 8) code = "I"
            else if (rest == 9) code = "J"
            else if (rest == 10) code = "K"
            else if (rest == 11) code = "L"
            else if (rest == 12) code = "M"
            else if (rest == 21) code = "V"
            else if (rest == 22) code = "W"
            else if (rest == 23) code = "X"
            else if (rest == 24) code = "Y"
            else if (rest == 25) code = "Z"
            else code = "A"
        }
        // The result is the letter followed by the two-digit month and day, five characters in
        // all, so "2021-03-15" becomes "L0315".
        sb.append(code)
        val month = dateTime.substring(5, 7)
        sb.append(month)
        val day = dateTime.substring(8, 10)
        sb.append(day)
        return sb.toString()
    }

    // BIUTV
    private fun getProductVersion(): String { // ro.product.version
        return getSystemProperty("ro.product.version", "")
    }

    // PPTV
    private fun getPersistModel(): String { // persist.sys.Model
        // Both brands that route here share this property and persist.sys.Platform, so their model
        // and platform come from the same two keys.
        return getSystemProperty("persist.sys.Model", "")
    }

    private fun getPersistPlatform(): String { // persist.sys.Platform
        return getSystemProperty("persist.sys.Platform", "")
    }

    // SONY
    private fun getProductBoard(): String { // ro.product.board
        return getSystemProperty("ro.product.board", "")
    }

    private fun getIncrementalVersion(): String { // ro.build.version.incremental
        return getSystemProperty("ro.build.version.incremental", "")
    }

    // PHILIPS
    private fun getTpvSystemVersion(): String { // ro.build.TPV.SYSTEM_VERSION
        return getSystemProperty("ro.build.TPV.SYSTEM_VERSION", "")
    }

    // change-hong
    private fun getBoardSuffix(): String { // ro.product.board
        // When the board contains "_", at least three pieces are needed and the second is
        // returned: "x_y_z" gives "y", while "x_y" gives "". A board without "_" is returned
        // whole, and an unset board gives "".
        val board = getSystemProperty("ro.product.board", "")
        if (board.isNotEmpty()) {
            if (board.contains("_")) {
                val suffix = board.split("_")
                if (suffix.size >= 3) {
                    return suffix[1]
                }
            } else {
                return board
            }
        }
        return ""
    }

    private fun getBuildPrefix(): String { // ro.build.display.id
        // Only a display id of exactly three dash-separated pieces is kept, minus its last piece:
        // "a-b-c" gives "a-b". Any other count, or an unset id, gives "".
        val id = getSystemProperty("ro.build.display.id", "")
        if (id.isNotEmpty()) {
            try {
                val dash = id.split("-")
                if (dash.size == 3) {
                    return "${dash[0]}-${dash[1]}"
                }
            } catch (e: Exception) {
                return ""
            }
        }
        return ""
    }

    /**
     * Reads the same property as getTpvScalerValue, so for this brand getModel and getPlatform
     * return the same string.
     */
    private fun getTpvScaler(): String { // ro.build.TPV.SCALER
        return getSystemProperty("ro.build.TPV.SCALER", "")
    }

    private fun getTpvScalerValue(): String { // ro.build.TPV.SCALER
        return getSystemProperty("ro.build.TPV.SCALER", "")
    }
}
