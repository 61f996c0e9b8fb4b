package app.start.base.common.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import jp.wasabeef.glide.transformations.internal.FastBlur

object BlurUtil {
    /** Size to draw the view at, blur radius and down-sampling factor. */
    class Options {
        var width = 0
        var height = 0
        var radius = 0
        var sampling = 1
    }

    /** Draws view at the options' size shrunk by sampling, then blurs it with their radius. */
    fun blur(view: View, options: Options, densityDpi: Int): Bitmap {
        // For example, 1080x720 with sampling 4 gives a 270x180 bitmap. Sampling 0 throws
        // ArithmeticException.
        val bitmap = Bitmap.createBitmap(options.width / options.sampling, options.height / options.sampling,
            Bitmap.Config.ARGB_8888)
        bitmap.density = densityDpi
        val canvas = Canvas(bitmap)
        // This scale fits the view's full size into the smaller bitmap.
        canvas.scale(1f / options.sampling, 1f / options.sampling)
        view.draw(canvas)
        // true lets FastBlur reuse this bitmap instead of copying it.
        return FastBlur.blur(bitmap, options.radius, true)
    }
}
