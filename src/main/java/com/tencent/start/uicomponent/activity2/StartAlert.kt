/*
 * Creates the standard alert in one call. Each startAlert overload builds a CustomAlertBuilder
 * from the shared layout, theme and size, fills in the message and button texts from its
 * arguments, and lets the optional block adjust the builder. It then builds the dialog and calls
 * buildDialog on it before returning it. The four top-level variables are shared by every
 * overload, so setConfig changes every dialog created after it, while dialogs already built keep
 * the values passed to their constructor. The overloads differ only in which texts they take as
 * resource ids or as strings, and how many of them they set.
 */
package com.tencent.start.uicomponent.activity2

import android.content.Context
import androidx.annotation.StringRes
import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.dialog.CustomAlertDialog

/**
 * Mutable package-level defaults, read afresh on each startAlert call and initialised from this
 * module's own resources.
 */
var layoutId = R.layout.layout_start_alert_dialog
var themeId = R.style.Start_ZennoRio_AlertDialog
/**
 * Width and height are passed through unchanged to CustomAlertDialog, so their unit is whatever
 * that constructor expects.
 */
var width = 308
var height = 218

/**
 * Replaces all four defaults together, with no setter for a single value, so a caller changing
 * only the theme must pass the current layoutId, width and height back in.
 */
fun setConfig(layout: Int, theme: Int, dialogWidth: Int, dialogHeight: Int) {
    layoutId = layout
    themeId = theme
    width = dialogWidth
    height = dialogHeight
}

/**
 * With only a message given, the first button gets the start_cloud_game_ok string and no second
 * label is set, so _second stays null unless block calls setSecond.
 */
fun Context.startAlert(@StringRes messageId: Int,
                       block: (CustomAlertBuilder.() -> Unit)? = null): CustomAlertDialog {
    val builder = CustomAlertBuilder(this, layoutId, themeId, width, height)
    builder.setMessage(messageId)
    builder.setFirst(R.string.start_cloud_game_ok)
    // The block runs after the defaults above, so anything it sets, such as setFirst or
    // setMessage, overrides them. It runs before build(), which makes it the place to attach
    // onFirstButton and onSecondButton.
    block?.invoke(builder)
    val dialog = builder.build()
    // Callers get the dialog only after buildDialog has already run on it.
    dialog.buildDialog()
    return dialog
}

fun Context.startAlert(message: String,
                       block: (CustomAlertBuilder.() -> Unit)? = null): CustomAlertDialog {
    val builder = CustomAlertBuilder(this, layoutId, themeId, width, height)
    builder.setMessage(message)
    builder.setFirst(R.string.start_cloud_game_ok)
    block?.invoke(builder)
    val dialog = builder.build()
    dialog.buildDialog()
    return dialog
}

/**
 * Same as the message-only forms, but the caller picks the first label by resource id; still one
 * label unless block adds a second.
 */
fun Context.startAlert(@StringRes messageId: Int,
                       @StringRes firstId: Int,
                       block: (CustomAlertBuilder.() -> Unit)? = null): CustomAlertDialog {
    val builder = CustomAlertBuilder(this, layoutId, themeId, width, height)
    builder.setMessage(messageId)
    builder.setFirst(firstId)
    block?.invoke(builder)
    val dialog = builder.build()
    dialog.buildDialog()
    return dialog
}

fun Context.startAlert(message: String,
                       @StringRes firstId: Int,
                       block: (CustomAlertBuilder.() -> Unit)? = null): CustomAlertDialog {
    val builder = CustomAlertBuilder(this, layoutId, themeId, width, height)
    builder.setMessage(message)
    builder.setFirst(firstId)
    block?.invoke(builder)
    val dialog = builder.build()
    dialog.buildDialog()
    return dialog
}

/**
 * All-String form, for a message and label that are not string resources.
 */
fun Context.startAlert(message: String, first: String,
                       block: (CustomAlertBuilder.() -> Unit)? = null): CustomAlertDialog {
    val builder = CustomAlertBuilder(this, layoutId, themeId, width, height)
    builder.setMessage(message)
    builder.setFirst(first)
    block?.invoke(builder)
    val dialog = builder.build()
    dialog.buildDialog()
    return dialog
}

/**
 * Two-button forms: the second label's resource id is resolved through this same Context as the
 * other texts.
 */
fun Context.startAlert(@StringRes messageId: Int,
                       @StringRes firstId: Int, @StringRes secondId: Int,
                       block: (CustomAlertBuilder.() -> Unit)? = null): CustomAlertDialog {
    val builder = CustomAlertBuilder(this, layoutId, themeId, width, height)
    builder.setMessage(messageId)
    builder.setFirst(firstId)
    builder.setSecond(secondId)
    block?.invoke(builder)
    val dialog = builder.build()
    dialog.buildDialog()
    return dialog
}

fun Context.startAlert(message: String,
                       @StringRes firstId: Int, @StringRes secondId: Int,
                       block: (CustomAlertBuilder.() -> Unit)? = null): CustomAlertDialog {
    val builder = CustomAlertBuilder(this, layoutId, themeId, width, height)
    builder.setMessage(message)
    builder.setFirst(firstId)
    builder.setSecond(secondId)
    block?.invoke(builder)
    val dialog = builder.build()
    dialog.buildDialog()
    return dialog
}

/**
 * second is a non-null String here, so a second label is always passed on unless block clears it
 * with setSecond(null).
 */
fun Context.startAlert(message: String,
                       first: String, second: String,
                       block: (CustomAlertBuilder.() -> Unit)? = null): CustomAlertDialog {
    val builder = CustomAlertBuilder(this, layoutId, themeId, width, height)
    builder.setMessage(message)
    builder.setFirst(first)
    builder.setSecond(second)
    block?.invoke(builder)
    val dialog = builder.build()
    dialog.buildDialog()
    return dialog
}

/**
 * Only this overload and the two after it set a sub-message; in every other overload it stays null
 * unless block calls setSubMessage.
 */
fun Context.startAlert(@StringRes messageId: Int,
                       @StringRes subMessageId: Int,
                       @StringRes firstId: Int, @StringRes secondId: Int,
                       block: (CustomAlertBuilder.() -> Unit)? = null): CustomAlertDialog {
    val builder = CustomAlertBuilder(this, layoutId, themeId, width, height)
    builder.setMessage(messageId)
    builder.setSubMessage(subMessageId)
    builder.setFirst(firstId)
    builder.setSecond(secondId)
    block?.invoke(builder)
    val dialog = builder.build()
    dialog.buildDialog()
    return dialog
}

fun Context.startAlert(message: String,
                       @StringRes subMessageId: Int,
                       @StringRes firstId: Int, @StringRes secondId: Int,
                       block: (CustomAlertBuilder.() -> Unit)? = null): CustomAlertDialog {
    val builder = CustomAlertBuilder(this, layoutId, themeId, width, height)
    builder.setMessage(message)
    builder.setSubMessage(subMessageId)
    builder.setFirst(firstId)
    builder.setSecond(secondId)
    block?.invoke(builder)
    val dialog = builder.build()
    dialog.buildDialog()
    return dialog
}

/**
 * Fully String-based counterpart of the two sub-message overloads above.
 */
fun Context.startAlert(message: String,
                       subMessage: String,
                       first: String, second: String,
                       block: (CustomAlertBuilder.() -> Unit)? = null): CustomAlertDialog {
    val builder = CustomAlertBuilder(this, layoutId, themeId, width, height)
    builder.setMessage(message)
    builder.setSubMessage(subMessage)
    builder.setFirst(first)
    builder.setSecond(second)
    block?.invoke(builder)
    val dialog = builder.build()
    dialog.buildDialog()
    return dialog
}
