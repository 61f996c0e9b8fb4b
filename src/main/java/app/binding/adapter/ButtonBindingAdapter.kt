/*
 * Assigns a focus-change listener supplied from layout data binding to a Button, replacing any
 * listener already set.
 */
package app.binding.adapter

import android.view.View
import android.widget.Button
import androidx.databinding.BindingAdapter

object ButtonBindingAdapter {

    @BindingAdapter("onFocusChange")
    @JvmStatic
    fun setOnFocusChange(button: Button, onFocusChangeListener: View.OnFocusChangeListener) {
        button.onFocusChangeListener = onFocusChangeListener
    }
}
