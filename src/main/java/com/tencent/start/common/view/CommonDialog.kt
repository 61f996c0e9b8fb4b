/*
 * Shows a dialog whose content is a data-binding layout, optionally over a blurred snapshot of the
 * host activity. Both methods inflate layoutId, set it as the content, show the dialog and return
 * the binding for the caller to fill. T must be the binding class generated for layoutId.
 */
package com.tencent.start.common.view

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.start.base.common.util.BlurUtil

open class CommonDialog(
        val activity: Activity,
        private val themeId: Int,
        val layoutId: Int
) : Dialog(activity, themeId) {

    fun <T : ViewDataBinding> showDialog(): T {
        // Full-screen size, with radius and sampling both 10.
        var blurOpt = BlurUtil.Options()
        blurOpt.width = activity.resources.displayMetrics.widthPixels
        blurOpt.height = activity.resources.displayMetrics.heightPixels
        blurOpt.radius = 10
        blurOpt.sampling = 10
        try {
            val res = activity.resources
            val decorView = activity.window.decorView
            // The snapshot is taken before show, so it captures the activity and not the dialog.
            val bmp = BlurUtil.blur(decorView, blurOpt, activity.resources.displayMetrics.densityDpi)
            val bitmapDrawable = BitmapDrawable(res, bmp)
            window?.setBackgroundDrawable(bitmapDrawable)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val bind: T = DataBindingUtil.inflate(LayoutInflater.from(activity), layoutId, null, false)
        setContentView(bind.root)
        this.show()
        return bind
    }

    fun <T : ViewDataBinding> showDialogNoBlur(): T {
        val bind: T = DataBindingUtil.inflate(LayoutInflater.from(activity), layoutId, null, false)
        setContentView(bind.root)
        this.show()
        return bind
    }
}
