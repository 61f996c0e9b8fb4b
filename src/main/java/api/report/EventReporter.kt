/*
 * Sends analytics events through StartSDK once sdkInited is true, and otherwise through UserAction
 * with a map of device and session fields built fresh for each call. The constructor sets up
 * UserAction with appId, then tries to overwrite Build.MODEL by reflection so the later
 * mobile_model field carries DeviceInfo's model. gameId, xid, mac, ip and launchSource are read on
 * every fallback report, so values set before a call appear in it. The StartSDK path sends none of
 * them.
 */
package api.report

import android.content.Context
import android.os.Build
import app.data.game.AuthSession as UserRepository
import app.device.network.DeviceInfo
import app.device.network.NetworkUtils as NetworkMonitor
import app.log.LogHelper
import app.util.measureTime as measureMillis
import com.tencent.beacon.event.UserAction
import com.tencent.start.sdk.StartSDK

class EventReporter(
    val applicationContext: Context,
    val userRepository: UserRepository,
    val appId: String,
    val debug: Boolean) {

    var gameId = ""
    var xid = ""
    var mac = ""
    var ip = ""
    var launchSource = 0
    /**
     * Picks the sink for every report overload: true sends only the caller's data to StartSDK,
     * while false sends to UserAction with buildDefaultParam merged in.
     */
    var sdkInited = false

    companion object {
        const val UNSET = -1
        const val ZERO = 0
    }

    init {
        val time = measureMillis {
            // 通过反射覆盖 Build.MODEL
            try {
                // Writes DeviceInfo's model into the static MODEL field, using a null receiver
                // because the field is static. Any Throwable is printed and swallowed, so the
                // UserAction setup below still runs.
                val bd = Class.forName("android.os.Build")
                bd.getDeclaredField("MODEL")?.let {
                    it.isAccessible = true
                    it.run {
                        set(null, DeviceInfo.getModel(applicationContext))
                    }
                    it.isAccessible = false
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            UserAction.setAppKey(appId)
            UserAction.setLogAble(false, false)
            UserAction.initUserAction(applicationContext)
            UserAction.setAppVersion("0.10.203.3838")
        }
        LogHelper.i("[perf]BeaconAPI init in $time ms")
    }

    private fun buildDefaultParam(): MutableMap<String, String> {

        val param = mutableMapOf<String, String>()

        //版本号
        param["start_version_number"] = "0.10.203.3838"
        //用户标识
        val userLiveData = userRepository.userLiveData
        // Falls back to "unknown" while userLiveData holds no user.
        val userId = userLiveData.value?.userId ?: "unknown"
        param["start_user_id"] = userId
        //游戏标识
        param["start_game_id"] = gameId
        //openId（无）
        param["start_open_id"] = "unknown"
        //终端唯一标识（无）
        param["start_device_id"] = "unknown"
        //网络类型
        val networkType: Int = when (NetworkMonitor.getNetworkType(applicationContext)) {
            0 -> 2
            1 -> 3
            2 -> 1
            3 -> 0
            else -> 4
        }
        param["start_net_type"] = networkType.toString()
        //系统版本号（手机系统版本号）
        param["sys_os"] = Build.VERSION.RELEASE
        //手机品牌
        param["mobile_brand"] = Build.BRAND
        //手机型号
        param["mobile_model"] = Build.MODEL
        //主板名字
        param["mobile_board"] = Build.BOARD
        //硬件名
        param["mobile_hardware"] = Build.HARDWARE
        //客户端类型
        param["start_client_type"] = 3.toString()
        //启动消息来源
        param["start_source"] = launchSource.toString()
        //扩展设备id
        param["start_client_extra_id"] = xid
        //设备mac地址
        param["start_client_mac_addr"] = mac
        //客户端机器外网ip
        param["start_client_ip"] = ip

        return param
    }

    /**
     * 上报事件
     */
    fun report(eventName: String) {
        if (sdkInited) {
            // Parameterless events pass null to StartSDK, while the fallback still sends the full
            // default map.
            StartSDK.reportEvent(eventName, null)
        } else {
            UserAction.onUserAction(eventName, true, -1L, -1L, buildDefaultParam(), false, false)
        }
    }
    /**
     * 上报事件
     *
     * @param eventName
     * @param params 用户自定义参数
     */
    fun report(eventName: String, params: Map<String, String>) {
        if (sdkInited) {
            StartSDK.reportEvent(eventName, params)
        } else {
            val param = buildDefaultParam()
            // Caller entries are added after the defaults, so a key such as start_game_id in
            // params replaces the gameId value.
            param.putAll(params)
            UserAction.onUserAction(eventName, true, -1L, -1L, param, false, false)
        }
    }

    /**
     * 通用自定义事件上报
     * @param eventId 用户自定义事件id
     * @param eventCode 用户自定义事件类型编码
     * @param eventData 用户自定义事件内容
     * @param eventExt 用户自定义扩展事件内容
     */
    fun report(eventId: Int, eventCode: Int, eventData: String = "", eventExt: String = "") {
        if (sdkInited) {
            StartSDK.reportCommonEvt(eventId, eventCode, eventData, eventExt)
        } else {
            val param = buildDefaultParam()
            // The fallback sends every common event under the fixed name EVENT_COMMON, with id,
            // code, data and ext added as extra keys; data and ext default to empty strings.
            param["start_event_id"] = eventId.toString()
            param["start_event_code"] = eventCode.toString()
            param["start_event_data"] = eventData
            param["start_event_ext"] = eventExt
            UserAction.onUserAction("EVENT_COMMON", true, -1L, -1L, param, false, false)
        }
    }
}
