/*
 * Device vendors; currentManufacturer returns COMMON when no vendor name matches.
 */
package app.util

enum class Manufacturer {
    // 通用默认实现
    COMMON,

    // 厂商特化实现
    HUAWEI,
    XIAOMI,
    OPPO,
    VIVO,
    MEIZU,
    SAMSUNG
}
