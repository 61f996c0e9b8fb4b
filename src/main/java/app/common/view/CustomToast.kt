/*
 * Shows a Toast whose view is inflated from a caller-chosen layout. The text goes into the
 * TextView tagged "message" if the layout has one, and the shown Toast is returned so the caller
 * can keep or cancel it.
 */
package app.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

/**
 * 自定义ToastView
 */
class CustomToast(val context: Context, val layoutRes: Int, val text: String, val duration: Int = Toast.LENGTH_SHORT, val gravity: Int = Gravity.CENTER, private val xOffset: Int = 0, private val yOffset: Int = 0) {
    fun show(): Toast {
        val toast = Toast(context)
        @SuppressLint("InflateParams") //获取自定义视图
        val view = LayoutInflater.from(context).inflate(layoutRes, null)
        val mTextView = view.findViewWithTag<TextView>("message")
        // If no view has that tag, the toast shows the layout without the text.
        mTextView?.text = text
        toast.view = view

        toast.duration = duration
        toast.setGravity(gravity, xOffset, yOffset)
        toast.show()
        return toast
    }
}
