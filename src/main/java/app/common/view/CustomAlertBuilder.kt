/*
 * Collects the texts and click callbacks through chained setters, each returning the same builder,
 * and build() passes them to a new CustomAlert. The callbacks are wrapped in a listener.
 */
package app.common.view

import android.content.Context
import android.text.Spanned

class CustomAlertBuilder(
    val context: Context,
    val layoutId: Int,
    val themeId: Int,
    val width: Int,
    val height: Int
) {
    /**
     * Must be set before build(), or reading the lateinit field throws
     * UninitializedPropertyAccessException; the same holds for first.
     */
    private lateinit var message: CharSequence
    private var subMessage: CharSequence? = null
    private lateinit var first: String
    private var second: String? = null

    /**
     * When left null, the button still dismisses the dialog but runs nothing.
     */
    private var firstButton: (() -> Unit)? = null
    private var secondButton: (() -> Unit)? = null

    fun setMessage(stringResId: Int): CustomAlertBuilder {
        message = context.getString(stringResId)
        return this
    }

    fun setMessage(message: Spanned): CustomAlertBuilder {
        this.message = message
        return this
    }

    fun setFirst(stringResId: Int): CustomAlertBuilder {
        this.first = context.getString(stringResId)
        return this
    }

    fun setFirst(first: String): CustomAlertBuilder {
        this.first = first
        return this
    }

    fun setSecond(stringResId: Int): CustomAlertBuilder {
        this.second = context.getString(stringResId)
        return this
    }

    /**
     * Passing null clears an earlier label, which hides the second button.
     */
    fun setSecond(second: String?): CustomAlertBuilder {
        this.second = second
        return this
    }

    fun setSubMessage(stringResId: Int): CustomAlertBuilder {
        this.subMessage = context.getString(stringResId)
        return this
    }

    fun setSubMessage(message: String): CustomAlertBuilder {
        this.subMessage = message
        return this
    }

    fun setSubMessage(message: Spanned): CustomAlertBuilder {
        this.subMessage = message
        return this
    }

    fun setMessage(message: String): CustomAlertBuilder {
        this.message = message
        return this
    }

    fun onFirstButton(f: () -> Unit): CustomAlertBuilder {
        this.firstButton = f
        return this
    }

    fun onSecondButton(f: () -> Unit): CustomAlertBuilder {
        this.secondButton = f
        return this
    }

    /**
     * Creates the alert without showing it, so the caller must call show(). The listener reads the
     * callback fields when a button is clicked, so callbacks set after build() still take effect.
     */
    fun build(): CustomAlert = CustomAlert(
        context,
        layoutId,
        themeId,
        width,
        height,
        message,
        subMessage,
        first,
        second,
        object : CustomAlert.OnButtonListener {
            override fun onFirstButton() {
                firstButton?.invoke()
            }

            override fun onSecondButton() {
                secondButton?.invoke()
            }
        }
    )
}
