/*
 * Delivers game status notifications as a numeric code plus a text message through one callback,
 * and names the codes. The codes fall into bounded ranges: state 0 to 99, CGS notifications 100 to
 * 199, game notifications 200 to 299, debug 1000 to 2000, and Java platform 10000 to 19999. A code
 * can be classified by comparing it with these bound constants. onGameStatus is annotated to run
 * on a worker thread, so an implementation that touches views must switch threads first.
 */
package com.tencent.start.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

public interface CGGameStatusListener {
    /**
     * Schedule codes 1 to 4 lie numerically inside the state range 0 to 99, so a range check alone
     * counts them as state codes.
     */
    int kGameStatusIdScheduleBegin = 1;
    int kGameStatusIdScheduleResult = 2;
    int kGameStatusIdScheduleQueueing = 3;
    int kGameStatusIdScheduleError = 4;
    /**
     * Both debug codes sit inside the debug range, since 1001 and 1999 are between 1000 and 2000.
     */
    int kGameStatusDebugInformation = 1001;
    int kGameStatusDebugPortStatus = 1999;
    int kGameStatusIdStateBegin = 0;
    int kGameStatusIdCGSNotifyBegin = 100;
    int kGameStatusIdDebugBegin = 1000;
    int kGameStatusIdDebugEnd = 2000;
    int kGameStatusIdJavaPlatformEnd = 19999;
    int kGameStatusIdCGSNotifyEnd = 199;
    int kGameStatusIdGameReady = 21;
    int kGameStatusIdFirstVideoFrameComing = 32;
    int kGameStatusIdGameStartFailed = 33;
    int kGameStatusIdGameError = 34;
    int kGameStatusIdStatistics = 35;
    int kGameStatusIdQuit = 36;
    int kGameStatusIdFirstNotBlackFrameComing = 37;
    int kGameStatusIdDoReconnect = 41;
    int kGameStatusIdReconnectSuccess = 42;
    int kGameStatusIdNegotiateSuccess = 51;
    /**
     * Speed-test codes run 11 to 18 as begin, progress, complete and error, first for latency and
     * then for bandwidth.
     */
    int kGameStatusIdSpeedTestLatencyTestBegin = 11;
    int kGameStatusIdSpeedTestLatency = 12;
    int kGameStatusIdSpeedTestLatencyTestComplete = 13;
    int kGameStatusIdSpeedTestLatencyTestError = 14;
    int kGameStatusIdSpeedTestBandwidthTestBegin = 15;
    int kGameStatusIdSpeedTestBandwidth = 16;
    int kGameStatusIdSpeedTestBandwidthTestComplete = 17;
    int kGameStatusIdSpeedTestBandwidthTestError = 18;
    int kGameStatusIdMaintainService = 206;
    int kGameStatusIdStartPlatformSceneChanged = 208;
    int kGameStatusIdMaintainServiceStatus = 210;
    /**
     * 10001 falls in the Java platform range, unlike the service codes 206 and 210 in the game
     * notification range.
     */
    int kGameStatusIdServiceStatus = 10001;
    int kGameStatusIdSilenceDetectBeginInput = 213;
    int kGameStatusIdSilenceDetectLongTimeNoInput = 212;
    /**
     * Cursor, IME and remote-input codes run 101 to 109, inside the CGS notification range.
     */
    int kGameStatusIdCursorShow = 102;
    int kGameStatusIdCursorPos = 101;
    int kGameStatusIdCursorNew = 103;
    int kGameStatusIdCursorIndex = 104;
    int kGameStatusIdIMEEnabled = 105;
    int kGameStatusIdIMECompositionPos = 106;
    int kGameStatusIdWaitFirstVideoFrame = 31;
    int kGameStatusIdJavaPlatformBegin = 10000;
    int kGameStatusIdExitBecauseOfLoginOtherSide = 209;
    int kGameStatusIdRemoteInputServiceStop = 108;
    int kGameStatusIdRemoteInputClientStatus = 109;
    int kGameStatusIdSceneChanged = 202;
    int kGameStatusIdRequestInput = 201;
    int kGameStatusIdStopCountDown = 205;
    int kGameStatusIdGameNotifyEnd = 299;
    int kGameStatusIdRequestWebsite = 207;
    int kGameStatusIdStateEnd = 99;
    int kGameStatusIdChildProtectTimingInstruction = 211;
    int kGameStatusIdExitBecauseOfNoTime = 204;
    int kGameStatusIdGameRemainSeconds = 203;
    int kGameStatusIdRemoteInputServiceStart = 107;
    int kGameStatusIdGameNotifyBegin = 200;

    /**
     * 游戏状态通知
     * @param statusCode 状态码
     * @param msg 状态码的描述
     */
    @WorkerThread
    void onGameStatus(int statusCode, @NonNull String msg);

}
