/*
 * Mutable VIP period record; every field defaults to empty or zero.
 */
package app.data.game

data class VipTime(
    var vipStartTime: String = "",
    var vipEndTime: String = "",
    var durationTime: String = "",
    var timeMinute:Int = 0,
    var expireTime:String = ""
)
