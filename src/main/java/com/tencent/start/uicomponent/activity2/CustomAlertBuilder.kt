/*
 * Collects the texts and click handlers for a CustomAlertDialog through chained setters, each
 * returning the same builder, and passes them to the dialog's constructor in build(). Setters that
 * take a resource id resolve the string at once through the context, while String setters store
 * the value as given. setMessage and setFirst must run before build(). The sub-message, the second
 * label and both handlers may stay null.
 */
package com.tencent.start.uicomponent.activity2

import android.content.Context
import androidx.annotation.StringRes
import com.tencent.start.uicomponent.dialog.CustomAlertDialog

@Suppress("unused")
class CustomAlertBuilder(val context: Context, val layoutId: Int, val themeId: Int, val width: Int, val height: Int) {
    /**
     * Lateinit with no default value, and build() reads it, so building before any setMessage call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var _message: String
    private var _subMessage: String? = null
    /**
     * Same rule as the message: setFirst must have run before build(), or reading this field
     * throws.
     */
    private lateinit var _first: String
    private var _second: String? = null

    /**
     * Optional click handlers; while one is null, a click on its button runs nothing.
     */
    private var _firstButton: (() -> Unit)? = null
    private var _secondButton: (() -> Unit)? = null

    fun setMessage(@StringRes resId: Int): CustomAlertBuilder {
        _message = context.getString(resId)
        return this
    }

    fun setMessage(message: String): CustomAlertBuilder {
        _message = message
        return this
    }

    fun setSubMessage(@StringRes resId: Int): CustomAlertBuilder {
        _subMessage = context.getString(resId)
        return this
    }

    fun setSubMessage(subMessage: String): CustomAlertBuilder {
        _subMessage = subMessage
        return this
    }

    fun setFirst(@StringRes resId: Int): CustomAlertBuilder {
        _first = context.getString(resId)
        return this
    }

    fun setFirst(first: String): CustomAlertBuilder {
        _first = first
        return this
    }

    fun setSecond(@StringRes resId: Int): CustomAlertBuilder {
        _second = context.getString(resId)
        return this
    }

    /**
     * The nullable parameter lets a caller clear a second label set earlier, for example one
     * filled in by a startAlert overload.
     */
    fun setSecond(second: String?): CustomAlertBuilder {
        _second = second
        return this
    }

    fun onFirstButton(f: () -> Unit): CustomAlertBuilder {
        _firstButton = f
        return this
    }

    fun onSecondButton(f: () -> Unit): CustomAlertBuilder {
        _secondButton = f
        return this
    }

    /**
     * The listener reads the handler fields at click time, not at build time, so calling
     * onFirstButton or onSecondButton on this builder after build() still changes what the
     * dialog's buttons run.
     */
    fun build(): CustomAlertDialog {
        val listener = object : CustomAlertDialog.Listener {
            override fun onFirstClick() {
                _firstButton?.invoke()
            }

            override fun onSecondClick() {
                _secondButton?.invoke()
            }
        }

        return CustomAlertDialog(context, layoutId,
                themeId, width, height, _message, _subMessage, _first, _second, listener)
    }
}
