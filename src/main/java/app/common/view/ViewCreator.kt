/*
 * Builds a View for one data item of type T.
 */
package app.common.view

import android.content.Context
import android.view.View

interface ViewCreator<T> {
    fun create(context: Context, data: T): View
}
