/*
 * Builds and shows a toast using the custom toast layout, from either a string resource id or a
 * literal message; every call creates a new builder.
 */
package app.util

import android.content.Context
import app.common.view.CustomToastBuilder
import com.tencent.start.nba2kol2.R

fun Context.startToast(text: Int) {
    val builder = CustomToastBuilder(this, R.layout.layout_custom_toast)

    builder.setMessage(text)
    val toast = builder.build()

    toast.show()
}

fun Context.startToast(message: String) {
    val builder = CustomToastBuilder(this, R.layout.layout_custom_toast)

    builder.setMessage(message)
    val toast = builder.build()

    toast.show()
}
