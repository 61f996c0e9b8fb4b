/*
 * Stand-in for Anko's sdk27 listener helpers (Anko is not served here): the helpers the app
 * calls.
 */
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import android.widget.CompoundButton

/**
 * Calls handler directly, where Anko launches it in a coroutine.
 */
fun View.onClick(handler: (v: View?) -> Unit) = setOnClickListener { handler(it) }

fun CompoundButton.onCheckedChange(handler: (buttonView: CompoundButton?, isChecked: Boolean) -> Unit) =
    setOnCheckedChangeListener { buttonView, isChecked -> handler(buttonView, isChecked) }
