/*
 * Binding adapters that let layouts put images into an ImageView through Glide, from URLs,
 * bitmaps, Base64 data or blurred drawable resources, plus one adapter that sets a constraint
 * bias. Every Glide request here skips the disk cache. Data binding picks among the url adapters
 * by which attributes a layout sets, so "url" alone, "url" with "placeholder" and "url" with
 * "default" reach different methods. Only the "url"/"default" adapter keeps state. It records its
 * custom target per view and in a shared field, so that view's earlier load can be cleared when
 * the view is bound again.
 */
package app.binding.adapter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.Base64
import android.util.DisplayMetrics
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.BindingAdapter
import app.log.LogHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import jp.wasabeef.glide.transformations.BlurTransformation
import org.jetbrains.anko.attempt
import java.util.WeakHashMap

object ImageViewBindingAdapter {
    // Target of the last "url"/"default" load
    var mMainTarget: CustomTarget<Drawable>? = null
    // Target of each view's "url"/"default" load, cleared before that view's next one starts
    private val mTargets = WeakHashMap<ImageView, CustomTarget<Drawable>?>()
    @JvmStatic
    @BindingAdapter("android:src")
    fun setImageResource(imageView: ImageView, resource: Int) {
        imageView.setImageResource(resource)
    }

    @JvmStatic
    @BindingAdapter("urlWithCorner", "placeholder")
    fun setImageUrlWithCorner(imageView: ImageView, urlWithCorner: String?, placeholder: Int) {
        val context = imageView.context
        val resource = context.resources
        // The horizontal dots per inch serve as the density, so the radius follows the screen's
        // pixel density. For example, an xdpi of 320 gives 320 / 160 * 3 = 6 pixels of corner
        // radius.
        val density = resource.displayMetrics.xdpi
        // Corner radius of 3dp converted to pixels
        val dpi : Int = Math.round(density / DisplayMetrics.DENSITY_DEFAULT * 3)

        Glide.with(imageView.context)
            .load(urlWithCorner)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    return false
                }
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    return false
                }

            })
            .placeholder(placeholder)
            .transform(RoundedCorners(dpi))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(imageView)
    }

    @JvmStatic
    @BindingAdapter("urlCenterInside")
    fun setImageUrlCenterInside(imageView: ImageView, url: String?) {
        Glide.with(imageView.context)
                .load(url)
                .centerInside()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView)
    }

    @JvmStatic
    @BindingAdapter("url")
    fun setImageUrl(imageView: ImageView, url: String?) {
        Glide.with(imageView.context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(imageView)
    }

    @JvmStatic
    @BindingAdapter("bitmap", "placeholder", "error")
    fun setImageBitmap(imageView: ImageView, bitmap: Bitmap?, placeholder: Int, error: Int) {
        // A null bitmap loads the placeholder resource as the image itself, not as a loading
        // placeholder, and the error resource goes unused.
        if (bitmap == null) {
            Glide.with(imageView.context).load(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView)
        } else {
            Glide.with(imageView.context).load(bitmap).placeholder(placeholder)
                .error(error).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView)
        }
    }

    @JvmStatic
    @BindingAdapter("url", "default")
    fun setImageUrlSmooth(imageView: ImageView, url: String?, default: Int) {
        // This view's earlier load is cancelled before anything else. Its target's onLoadCleared
        // then puts the default resource back, and a stale load cannot overwrite the new image.
        Glide.with(imageView.context).clear(mTargets.remove(imageView))
        if (url == null) {
            // A null URL shows the default resource directly and starts no request.
            imageView.setImageResource(default)
        } else {
            mMainTarget = Glide.with(imageView.context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(object : CustomTarget<Drawable>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                        imageView.setImageResource(default)
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        imageView.setImageDrawable(resource)
                    }

                })
            // The target is recorded so the next binding of this view can clear this load. The
            // WeakHashMap key does not by itself keep the view alive.
            mTargets[imageView] = mMainTarget
        }
    }

    @JvmStatic
    @BindingAdapter("url", "placeholder")
    fun setImageUrl(imageView: ImageView, url: String?, placeholder: Int) {
        Glide.with(imageView.context)
            .load(url)
            .placeholder(placeholder)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(imageView)
    }

    @JvmStatic
    @BindingAdapter("dataUrl", "placeholder", "error")
    fun setImageDataUrl(imageView: ImageView, data: String?, placeholder: Int, error: Int) {
        // attempt catches anything thrown in the block, such as a malformed Base64 string. Its
        // error holds that throwable, or null when the block finished.
        val wrapper = attempt {
            if (data == null) {
                Glide.with(imageView.context).load(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView)
            } else {
                val dataString =
                    Base64.decode(data, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(dataString, 0, dataString.size)
                // Bytes that are not a decodable image give a null bitmap. This is logged, and the
                // null bitmap is still handed to Glide as the model.
                if (bitmap == null) {
                    LogHelper.error("Error when decode dataUrl bitmap null")
                }
                Glide.with(imageView.context).load(bitmap).placeholder(placeholder)
                    .error(error).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView)
            }
        }.error
        // This branch runs only when something was thrown. It logs the raw data with the exception
        // and shows the error resource.
        if (wrapper != null) {
            LogHelper.exception(wrapper, "Error when decode dataUrl $data")
            Glide.with(imageView.context)
                .load(error)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView)
        }
    }

    @JvmStatic
    @BindingAdapter("backgroundBlurred")
    fun setBackgroundBlurred(imageView: ImageView, resource: Int) {
        // The blur uses BlurTransformation's own default radius and sampling.
        Glide.with(imageView.context)
            .load(resource)
            .apply(RequestOptions.bitmapTransform(BlurTransformation()))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(imageView)
    }

    @JvmStatic
    @BindingAdapter("backgroundBlurred", "blurRadius", "blurSampling")
    fun setBackgroundBlurred(imageView: ImageView, resource: Int, blurRadius: Int, blurSampling: Int) {
        Glide.with(imageView.context)
            .load(resource)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(blurRadius, blurSampling)))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(imageView)
    }

    @JvmStatic
    @BindingAdapter("start_vertical_bias")
    fun setVerticalBias(imageView: ImageView, verticalBias: Float) {
        // The cast needs the view to sit directly in a ConstraintLayout, and any other parent's
        // params throw ClassCastException. requestLayout makes the new bias take effect.
        val params = imageView.layoutParams as ConstraintLayout.LayoutParams
        params.verticalBias = verticalBias
        imageView.requestLayout()
    }


}
