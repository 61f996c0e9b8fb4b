/*
 * Shows a custom alert dialog in one call from any Context. Each overload builds a
 * CustomAlertBuilder with the same layout, style and fixed numeric arguments, sets the message and
 * button labels from resource ids or strings, runs the optional init block, then builds, shows and
 * returns the alert.
 */
package app.util

import android.content.Context

import app.common.view.CustomAlert
import app.common.view.CustomAlertBuilder

import com.tencent.start.nba2kol2.R

fun Context.startAlert(text: Int,
                       init: (CustomAlertBuilder.() -> Unit)? = null): CustomAlert {

    val builder = CustomAlertBuilder( this, R.layout.layout_custom_alert, R.style.AlertDialog, 255, 156 )

    builder.setMessage( text)
    builder.setFirst( R.string.ok )

    // init runs last before build, so settings it makes take precedence over the message and
    // button set above.
    init?.invoke( builder)

    // show is called before returning, so the caller receives an alert already displayed.
    val alert = builder.build()
    alert.show()
    return alert
}

/**
 * Same as the resource-id overload, with the message passed as plain text.
 */
fun Context.startAlert(message: String,
                       init: (CustomAlertBuilder.() -> Unit)? = null): CustomAlert {

    val builder = CustomAlertBuilder( this, R.layout.layout_custom_alert, R.style.AlertDialog, 255, 156 )

    builder.setMessage( message)
    builder.setFirst( R.string.ok )

    init?.invoke( builder)

    val alert = builder.build()
    alert.show()
    return alert
}

/**
 * Lets the caller choose the first button's label resource instead of the ok default.
 */
fun Context.startAlert(text: Int,
                       first: Int,
                       init: (CustomAlertBuilder.() -> Unit)? = null): CustomAlert {

    val builder = CustomAlertBuilder(this, R.layout.layout_custom_alert, R.style.AlertDialog, 255, 156)

    builder.setMessage(text)
    builder.setFirst(first)

    init?.invoke(builder)

    val alert = builder.build()
    alert.show()
    return alert
}

fun Context.startAlert(message: String,
                       first: Int,
                       init: (CustomAlertBuilder.() -> Unit)? = null): CustomAlert {

    val builder = CustomAlertBuilder( this, R.layout.layout_custom_alert, R.style.AlertDialog, 255, 156)

    builder.setMessage(message)
    builder.setFirst(first)

    init?.invoke(builder)

    val alert = builder.build()
    alert.show()
    return alert
}

/**
 * Takes the first button label as text rather than a resource id; no second button is set unless
 * init adds one.
 */
fun Context.startAlert(message: String,
                       first: String,
                       init: (CustomAlertBuilder.() -> Unit)? = null): CustomAlert {

    val builder = CustomAlertBuilder(
        this,
        R.layout.layout_custom_alert,
        R.style.AlertDialog,
        255,
        156
    )

    builder.setMessage(message)
    builder.setFirst(first)

    init?.invoke(builder)

    val alert = builder.build()
    alert.show()
    return alert
}

/**
 * Two-button form: the message and both button labels come from resource ids.
 */
fun Context.startAlert(text: Int,
                       first: Int,
                       second: Int,
                       init: (CustomAlertBuilder.() -> Unit)? = null): CustomAlert {

    val builder = CustomAlertBuilder( this, R.layout.layout_custom_alert, R.style.AlertDialog, 255, 156 )

    builder.setMessage( text)
    builder.setFirst( first )
    builder.setSecond( second )

    init?.invoke( builder)

    val alert = builder.build()
    alert.show()
    return alert
}

fun Context.startAlert(message: String,
                       first: Int,
                       second: Int,
                       init: (CustomAlertBuilder.() -> Unit)? = null): CustomAlert {

    val builder = CustomAlertBuilder( this, R.layout.layout_custom_alert, R.style.AlertDialog, 255, 156)

    builder.setMessage( message)
    builder.setFirst( first )
    builder.setSecond( second )

    init?.invoke( builder)

    val alert = builder.build()
    alert.show()
    return alert
}

/**
 * All three texts are plain strings here; the second button label is set after the first, as in
 * the other two-button forms.
 */
fun Context.startAlert(message: String,
                       first: String,
                       second: String,
                       init: (CustomAlertBuilder.() -> Unit)? = null): CustomAlert {

    val builder = CustomAlertBuilder( this, R.layout.layout_custom_alert, R.style.AlertDialog, 255, 156)

    builder.setMessage( message)
    builder.setFirst( first )
    builder.setSecond( second )

    init?.invoke( builder)

    val alert = builder.build()
    alert.show()
    return alert
}
