/*
 * Forwards each checked-state change of a CheckBox to a nullable command as its Boolean parameter.
 */
package app.binding.adapter

import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.databinding.BindingAdapter

object CheckBoxBindingAdapter {

    @BindingAdapter("checkCommand")
    @JvmStatic
    fun setCheckCommand(view: CheckBox, checkCommand: DelegateCommandWithParam<Boolean>?) {
        view.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                // A null command leaves the listener installed but doing nothing.
                checkCommand?.execute(isChecked)
            }
        })
    }
}
