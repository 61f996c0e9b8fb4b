/*
 * Collects a message from a string or a string resource and passes it, with the fixed layout and
 * position settings, to a new CustomToast.
 */
package app.common.view

import android.content.Context
import android.view.Gravity
import android.widget.Toast

/**
 * 自定义Toast构造器
 */
class CustomToastBuilder(val context: Context, val layoutRes: Int, val duration: Int = Toast.LENGTH_SHORT, val gravity: Int = Gravity.CENTER, private val xOffset: Int = 0, private val yOffset: Int = 0) {
    private lateinit var _message: String

    fun setMessage(resId: Int): CustomToastBuilder {
        _message = context.getString(resId)
        return this
    }

    fun setMessage(message: String): CustomToastBuilder {
        _message = message
        return this
    }

    /**
     * Calling this before either setMessage fails, because the lateinit message is still unset.
     */
    fun build(): CustomToast {
        return CustomToast(context, layoutRes, _message, duration, gravity, xOffset, yOffset)
    }
}
