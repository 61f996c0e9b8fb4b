package com.tencent.start.sdk;

import androidx.annotation.NonNull;

/**
 * Returns a mini-program QR code as base64 image data.
 */
public interface CGStartMiniProgramQrCodeListener {
    /**
     * 异常回调
     * @param errorId 错误代码
     */
    void onError(int errorId, int errorCode, int errorType);

    /**
     * 成功回调
     * @param type 图片的格式，1#代表png
     * @param qrcodeB64Data b64字符串，解出来就是图片数据
     */
    void onSuccess(int type, @NonNull String qrcodeB64Data);

}
