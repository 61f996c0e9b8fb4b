/*
 * Turns a string into a QR code Bitmap by calling ZXing's Encoder directly and scaling the module
 * matrix itself. The public overload fixes UTF-8, error-correction level H and opaque black on
 * white, and the private one validates input, encodes, and lets renderResult enlarge each module
 * by a whole-number factor inside a margin. The resulting BitMatrix is then copied pixel by pixel
 * into an ARGB_8888 bitmap. Empty content, a negative size or a WriterException yields null.
 */
package app.device.network

import android.graphics.Bitmap
import android.text.TextUtils
import androidx.annotation.ColorInt
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.ByteMatrix
import com.google.zxing.qrcode.encoder.Encoder
import com.google.zxing.qrcode.encoder.QRCode
import java.util.Hashtable

object QrCodeGenerator {
    const val QUIET_ZONE = 4

    fun createQrCode(content: String?, width: Int, height: Int, margin: Int): Bitmap? {
        // -0x1000000 is 0xFF000000, opaque black; -0x1 is 0xFFFFFFFF, opaque white.
        return createQrCode(content, width, height, "UTF-8", "H", margin, -0x1000000, -0x1)
    }

    private fun createQrCode(
        content: String?,
        width: Int,
        height: Int,
        character_set: String?,
        error_correction: String?,
        margin: Int,
        @ColorInt color_black: Int,
        @ColorInt color_white: Int,
    ): Bitmap? {
        if (TextUtils.isEmpty(content)) {
            return null
        }

        // Zero is accepted: renderResult then falls back to one output pixel per module.
        if (width < 0 || height < 0) {
            return null
        }

        try {
            val hints = Hashtable<EncodeHintType, Any>()
            if (!TextUtils.isEmpty(character_set)) {
                hints[EncodeHintType.CHARACTER_SET] = character_set
            }
            if (!TextUtils.isEmpty(error_correction)) {
                hints[EncodeHintType.ERROR_CORRECTION] = error_correction
            }

            val code: QRCode = Encoder.encode(
                content!!, ErrorCorrectionLevel.valueOf(error_correction.toString()), hints
            )
            val bitMatrix: BitMatrix = renderResult(code, width, height, margin)

            // Row-major layout: pixel (x, y) sits at y * width + x, matching the stride passed to
            // setPixels.
            val pixels = IntArray(bitMatrix.width * bitMatrix.height)
            for (y in 0 until bitMatrix.height) {
                for (x in 0 until bitMatrix.width) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * bitMatrix.width + x] = color_black
                    } else {
                        pixels[y * bitMatrix.width + x] = color_white
                    }
                }
            }

            val bitmap = Bitmap.createBitmap(
                bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888
            )
            bitmap.setPixels(
                pixels, 0, bitMatrix.width, 0, 0, bitMatrix.width, bitMatrix.height
            )
            return bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return null
    }


    private fun renderResult(
        code: QRCode, width: Int, height: Int, margin: Int
    ): BitMatrix {
        val matrix: ByteMatrix = code.matrix ?: throw IllegalStateException()
        val inputWidth = matrix.width
        val inputHeight = matrix.height
        // Raising the target to at least the module count keeps the scale factor at 1 or more.
        val outputWidth = Math.max(width, inputWidth)
        val outputHeight = Math.max(height, inputHeight)

        // Example: a 25-module code with width 300, height 200 and margin 10 gives multiple =
        // min(12, 8) = 8 and size = 20 + 200 = 220; the result is square and may be smaller than
        // requested, with the leftover pixels dropped rather than padded.
        val multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight)
        val size = margin * 2 + inputWidth * multiple

        return BitMatrix(size, size).apply {
            var outputY = margin
            for (inputY in 0 until inputHeight) {
                var outputX = margin
                for (inputX in 0 until inputWidth) {
                    if (matrix.get(inputX, inputY) == 1.toByte()) {
                        // setRegion takes left, top, width and height, filling one module as a
                        // multiple-by-multiple block.
                        setRegion(outputX, outputY, multiple, multiple)
                    }
                    outputX += multiple
                }
                outputY += multiple
            }

        }

    }
}
