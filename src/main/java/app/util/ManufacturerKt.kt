package app.util

import android.os.Build

/**
 * 获取当前设备的厂商
 * @return Manufacturer
 */
fun currentManufacturer(): Manufacturer = when {
        // Checks run top to bottom with case-insensitive substring matching, so the first match
        // wins; the result is worked out again on every call.
        Build.MANUFACTURER.contains("HUAWEI", true) -> Manufacturer.HUAWEI
        Build.MANUFACTURER.contains("XIAOMI", true) -> Manufacturer.XIAOMI
        Build.MANUFACTURER.contains("OPPO", true) -> Manufacturer.OPPO
        Build.MANUFACTURER.contains("VIVO", true) -> Manufacturer.VIVO
        Build.MANUFACTURER.contains("MEIZU", true) -> Manufacturer.MEIZU
        Build.MANUFACTURER.contains("SAMSUNG", true) -> Manufacturer.SAMSUNG
        else -> Manufacturer.COMMON
    }

/**
 * 当厂商匹配时执行方法
 * @param manufacturer Manufacturer 指定的厂商
 * @param f 厂商特化实现或默认实现
 */
inline fun ifManufacturer(manufacturer: Manufacturer, f: () -> Unit) {
    // Compares against the enum, so passing COMMON runs f only on devices matching none of the
    // listed vendors.
    if (currentManufacturer() === manufacturer) f()
}

/**
 * 当厂商匹配时执行方法
 * @param manufacturer String 指定的厂商名
 * @param f 厂商特化实现或默认实现
 */
inline fun ifManufacturer(manufacturer: String, f: () -> Unit) {
    // Substring match ignoring case, so "vivo" also matches "VIVO"; an empty name matches every
    // device.
    if (Build.MANUFACTURER.contains(manufacturer, true)) f()
}

/**
 * 当厂商匹配时执行方法
 * @param manufacturers Array<Manufacturer> 指定的一组厂商列表
 * @param f 厂商特化实现或默认实现
 */
inline fun ifManufacturer(manufacturers: Array<Manufacturer>, f: () -> Unit) {
    // Runs f at most once even if the array lists several matching vendors; an empty array never
    // runs it.
    if (manufacturers.any { currentManufacturer() === it }) f()
}

/**
 * 当厂商匹配时执行方法
 * @param manufacturers Array<String> 指定的一组厂商名称列表
 * @param f 厂商特化实现或默认实现
 */
inline fun ifManufacturer(manufacturers: Array<String>, f: () -> Unit) {
    if (manufacturers.any { Build.MANUFACTURER.contains(it, true) }) f()
}
