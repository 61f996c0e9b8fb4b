/*
 * Two-way data binding for a RadioGroup's checked id, plus an adapter that fills the group with
 * one view per item from a factory. The setter, the getter and the "checkedChanged" listener work
 * together. A check change calls onChange, binding reads getCheckedId, and the value comes back
 * through setCheckedId.
 */
package app.binding.adapter

import android.widget.RadioGroup
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import app.common.view.ViewCreator as CustomBindViewFactory

object RadioGroupBindingAdapter {
    @JvmStatic
    @BindingAdapter(value = ["checkItems", "viewFactory"])
    fun <T> setCheckItems(view: RadioGroup, items: List<T>, factory: CustomBindViewFactory<T>) {
        // The group is rebuilt from scratch on each binding, dropping the earlier children.
        view.removeAllViews()
        for (line in items) {
            view.addView(factory.create(view.context, line))
        }
    }

    @JvmStatic
    @BindingAdapter("checkedId")
    fun setCheckedId(view: RadioGroup, checkedId: Int) {
        // Skipping an id that is already checked stops the write-back from checking again and
        // firing the listener in a loop.
        if (checkedId != view.checkedRadioButtonId) {
            view.check(checkedId)
        }
    }

    @JvmStatic
    @InverseBindingAdapter(attribute = "checkedId", event = "checkedChanged")
    fun getCheckedId(view: RadioGroup): Int {
        return view.checkedRadioButtonId
    }

    @JvmStatic
    @BindingAdapter("checkedChanged")
    fun setCheckedIdChanged(view: RadioGroup, listener: InverseBindingListener) {
        // This replaces any other checked-change listener on the group.
        view.setOnCheckedChangeListener { _, _ ->
            listener.onChange()
        }
    }

}
