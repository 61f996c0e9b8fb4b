/*
 * Draws QR codes with QrCodeGenerator and reads them back with ZXing's reader to check content,
 * shape and colours; empty text or a negative size must give null. Native graphics mode makes
 * pixels written to the bitmap readable as on a device.
 */
package app.device.network

import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class)
class QrCodeGeneratorTest {

    /**
     * Turns the bitmap's ARGB pixels into luminance for ZXing; decode throws when no code is
     * found, which fails the test.
     */
    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun drawsASquareCodeThatReadsBack() {
        // Size arguments 300 and 200 still give a square bitmap.
        val bitmap = QrCodeGenerator.createQrCode("https://example.org/login?id=42", 300, 200, 10)!!
        assertEquals(bitmap.width, bitmap.height)
        // -0x1 is opaque white and -0x1000000 opaque black, so the corner is light and the pixel
        // at (10, 10) is a dark module.
        assertEquals(-0x1, bitmap.getPixel(0, 0))
        assertEquals(-0x1000000, bitmap.getPixel(10, 10))
        assertEquals("https://example.org/login?id=42", decode(bitmap))
    }

    @Test
    fun emptyContentOrNegativeSizeGivesNoCode() {
        assertNull(QrCodeGenerator.createQrCode("", 100, 100, 0))
        assertNull(QrCodeGenerator.createQrCode("x", -1, 100, 0))
    }
}
