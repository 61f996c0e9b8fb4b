/*
 * Stand-in for Anko's sdk27 listener helpers (Anko is not served here): the click helper the app
 * calls.
 */
package org.jetbrains.anko.sdk27.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) = setOnClickListener { handler(it) }
