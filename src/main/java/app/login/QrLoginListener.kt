/*
 * Lets a QR-code login flow report the code's changing state and each newly generated image to its
 * caller. The STATUS_ constants, numbered 0 through 10, are the values passed to onQRCodeStatus.
 */
package app.login

import android.graphics.Bitmap

interface QrLoginListener {
    /**
     * 二维码状态变化
     * @param code 二维码生命周期
     */
    fun onQRCodeStatus(code: Int)

    /**
     * 二维码信息更新
     * @param bitmap 二维码图片
     */
    fun onQRCodeUpdate(bitmap: Bitmap)

    /** 二维码状态码，见 onQRCodeStatus */
    companion object {
        const val STATUS_0 = 0
        const val STATUS_1 = 1
        const val STATUS_2 = 2
        const val STATUS_3 = 3
        const val STATUS_4 = 4
        const val STATUS_5 = 5
        const val STATUS_6 = 6
        const val STATUS_7 = 7
        const val STATUS_8 = 8
        const val STATUS_9 = 9
        const val STATUS_10 = 10

    }
}
