/*
 * Names the section and key strings that are passed to the native settings get and set calls. The
 * code fixes only a few pairings: SettingsManager reads fps, width and height under gameGroup, and
 * region under settingGroup. Every other key reaches native code with whatever section the caller
 * passes to setSetting or getSetting.
 */
package com.tencent.start.sdk.settings;

public class SettingKeys {
    /**
     * Section names end in "Group". The other constants are key names, sent as the key argument
     * next to one of these sections.
     */
    public static final String settingGroup = "setting";
    public static final String region = "region";              // /**< setting <string>  地区信息 */
    public static final String gameListType = "game_list_type";              // /**< setting  游戏列表类型 */


    public static final String networkGroup = "network";
    public static final String cgsIp = "cgs_ip";                  // /**< 串流服务器地址 */
    public static final String proxyIp = "proxy_ip";                // /**< 代理服务器地址 */
    public static final String proxyPort = "proxy_port";              // /**< 代理服务器端口号 */

    /**
     * No code here pairs these rate-control, bitrate and network-test keys with a section, so
     * callers must supply one.
     */
    public static final String ratecontrolOff = "ratecontrol_off";         // /**< 关闭码率控制 */
    public static final String ratecontrolParam = "ratecontrol_param";       // /**< 码率控制参数 */
    public static final String netMaxBitrate = "net_max_bitrate";          // /**< 最大码率 */
    public static final String netTestDownload = "net_test_download";        // /**< 测试的下载带宽 */
    public static final String netTestUpload = "net_test_upload";          // /**< 测试的上传带宽 */
    public static final String netTestLatency = "net_test_latency";         // /**< 测试的延迟 */

    public static final String gameGroup = "game";
    public static final String width = "width";                 // /**< 游戏流视频宽度 */
    public static final String height = "height";                // /**< 游戏流视频高度 */
    public static final String fps = "fps";                   // /**< 画面FPS */
    public static final String gameTags = "game_tags";             // /**< 游戏标签*/
    public static final String userSilenceThreshold = "user_silence_threshold";   // /**< 用户静默阈值 */

    public static final String debugGroup = "debug";
    public static final String gpu = "gpu";                    // /**< GPU型号*/
    public static final String uri = "uri";                    // /**< uri */
    public static final String videoCodec = "video_codec";              // /**< 视频编码格式 */

    /**
     * Like the debug keys above, api and sdkVersion are used only through the generic accessors
     * with a section chosen by the caller.
     */
    public static final String api = "api";                    // /**< API */
    public static final String sdkVersion = "sdk_version";             // /**< SDK版本号 */


}
