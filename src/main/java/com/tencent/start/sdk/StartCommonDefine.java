/*
 * Holds integer constants shared across the SDK, grouped by purpose: open and login types, user
 * types, maintenance tips, states and types, game instructions, video codecs, service permission
 * types and gamepad types. It has no behavior.
 */
package com.tencent.start.sdk;

/**
 * Common defines
 */
public class StartCommonDefine {

    /**
     * 开始类型
     */
    public static final int StartOpenTypeAUTOTEST = -1;
    /**
     * Open types run from -1 for the auto-test entry up to 4 for account.
     */
    public static final int StartOpenTypeWX = 0;
    public static final int StartOpenTypeQQ = 1;
    public static final int StartOpenTypeWEGAME = 2;
    public static final int StartOpenTypeIDIP = 3;
    public static final int StartOpenTypeAccount = 4;

    /**
    * 用户类型
    */
    public static final int StartUserTypeDefault = 0;
    /**
     * User types run 0 to 3, with 0 as the default.
     */
    public static final int StartUserTypeProjectGroup = 1;
    public static final int StartUserTypeCompany = 2;
    public static final int StartUserTypeOutside = 3;

    /**
     * 提示类型
     */
    public static final int GameMaintainNotifyTips = 0x0001;//游戏即将开启维护
    /**
     * Tip types pair up as game then global: 1 and 2 announce upcoming maintenance, 3 and 4 repeat
     * during it, and 5 and 6 count down to its end. Odd values are game-level and even values are
     * global, so 0x0003 is the game loop tip.
     */
    public static final int GlobalMaintainNotifyTips = 0x0002;//全部游戏即将开启维护
    public static final int GameMaintainLoopTips = 0x0003;//游戏正在维护中，X小时X分钟后开启
    public static final int GlobalMaintainLoopTips = 0x0004;//全部游戏正在维护中，X小时X分钟后开启
    public static final int GameMaintainCountdownTips = 0x0005;//游戏即将关闭维护，倒计时
    public static final int GlobalMaintainCountdownTips = 0x0006;//全部游戏即将关闭维护，倒计时

    /**
     * 维护类型
     */
    public static final int MaintainDefault = 0x0000;
    /**
     * Values are not in declaration order: GlobalMaintain 0x15 sits below GameMaintain 0x16, and
     * GlobalChangeToOnline 0x18 falls between the two game change values 0x17 and 0x19.
     */
    public static final int GameOnline = 0x0014;//游戏在线
    public static final int GameMaintain = 0x0016;//游戏维护
    public static final int GlobalMaintain = 0x0015;//全局维护
    public static final int GameChangeToOnline = 0x0017;  //游戏->在线
    public static final int GameChangeMaintainTime = 0x0019;  //游戏->维护 更新时间
    public static final int GlobalChangeToOnline = 0x0018;  //全局->在线
    public static final int GlobalChangeMaintainTime = 0x001a;  //全局->维护 更新时间

    /**
     * ONLINE is 1 and MAINTENANCE is 0, so a state of zero means maintenance, not online.
     */
    public static final int ONLINE = 1;
    public static final int MAINTENANCE = 0;
    public static final int SCHEDULED_MAINTENANCE = 2; // 预约维护
    public static final int OFFLINE = 3;

    /**
    * 游戏指令
    */
    public static final int InstructionIdUnknown = 0x000;       //未知指令
    /**
     * Instruction ids run 0 to 7, with 0 for an unknown instruction.
     */
    public static final int InstructionIdTips = 0x001;         //弹窗提示
    public static final int InstructionIdPlayForbidden = 0x002;     //禁止游玩
    public static final int InstructionIdOpenUrl = 0x003;           //打开网页
    public static final int InstructionIdUserCustomDef = 0x004;    //自定义具体指令
    public static final int InstructionIdProfit1 = 0x005;          //消费提示
    public static final int InstructionIdProfit2 = 0x006;          //游戏用户消费提示刷新
    public static final int InstructionIdOperationStop = 0x007;    //消息通知通道维持心跳

    /**
     * StartLoginType
     */
    public static final int StartLoginTypeNone = 0;
    /**
     * Login types run 0 to 2, with 0 meaning no delegated token.
     */
    public static final int StartLoginTypeDelegateTokenToCTLogin = 1;
    public static final int StartLoginTypeDelegateTokenToOpenLogin = 2;

    /* 视频编码参数 */
    public static final int kVideoCodecUnknown = 0x0000;      // 未知格式(可能未协商出格式)
    /**
     * Codec values 1 to 3 follow the H264, H265, H266 order; 0 means no format was settled.
     */
    public static final int kVideoCodecH264 = 0x0001;         // H264编码
    public static final int kVideoCodecH265 = 0x0002;         // H265编码
    public static final int kVideoCodecH266 = 0x0003;         // H266编码

    /* 云游戏服务权限 */
    public static final int kBlackListTypeSupported = 0;  // 服务支持
    /**
     * Zero means the service is supported; -1 marks a failed speed test, and positive values give
     * a reason for limiting service.
     */
    public static final int kBlackListTypeTestError = -1;  // 测速出错
    public static final int kBlackListTypeHighLatency = 1;  // 地区支持但是延迟大于安全值
    public static final int kBlackListTypeDecodeErrorOccurred = 2; // 近期出现过解码错误

    /**
     * GamepadType
     */
    public static final int GamePadTypeNormal    = 0;
    /**
     * Gamepad types are 0 for a normal pad and 1 for a remote.
     */
    public static final int GamePadTypeRemote    = 1;
}
