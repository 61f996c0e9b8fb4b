/*
 * Data binding adapters that turn custom XML attributes into view listeners, visibility,
 * backgrounds and layout parameters. The click, long-click, key and focus adapters each replace
 * the view's one listener of that kind. The new listener forwards the event, plus any bound
 * parameters, to the command given at bind time, and does nothing when that command is null. The
 * visibility adapters treat a null flag as visible. The layout adapters edit the view's current
 * layout params, so they depend on the parent's layout type.
 */
package app.binding.adapter

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.BindingAdapter
import kotlin.jvm.JvmStatic

object ViewBindingAdapter {


    @BindingAdapter(value = ["clickCommand"])
    @JvmStatic
    fun clickCommand(view: View, command: DelegateCommand?) {
        view.setOnClickListener {
            command?.run { execute() }
        }
    }

    /**
     * The parameter is captured when binding runs, so a later change reaches the command only
     * after binding installs a new listener.
     */
    @BindingAdapter(value = ["clickCommand", "clickParam"])
    @JvmStatic
    fun <T> clickCommand(view: View, command: DelegateCommandWithParam<T>?, param: T) {
        view.setOnClickListener {
            command?.run { execute(param) }
        }
    }

    @BindingAdapter(value = ["clickCommand", "clickParam1", "clickParam2", "clickParam3"])
    @JvmStatic
    fun <T1, T2, T3> clickCommand(view: View, command: DelegateCommandThreeParams<T1, T2, T3>?, param1: T1, param2: T2, param3: T3) {
        view.setOnClickListener {
            command?.run { execute(param1, param2, param3) }
        }
    }

    /**
     * Shows the view only when both ints match: 2 and 2 give VISIBLE, while 2 and 3 give
     * INVISIBLE, which keeps the view's space in the layout.
     */
    @BindingAdapter("visibleType", "expectValue")
    @JvmStatic
    fun setVisibleType(view: View, visibleType: Int, expectValue: Int) {
        if (visibleType == expectValue) {
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.INVISIBLE
        }
    }

    /**
     * Unlike the three-parameter overload, the clicked view itself is passed as the command's
     * first argument, ahead of the two bound parameters.
     */
    @BindingAdapter(value = ["clickCommand", "clickParam1", "clickParam2"])
    @JvmStatic
    fun <T1, T2> clickCommand(view: View, command: DelegateCommandThreeParams<View, T1, T2>?, param1: T1, param2: T2) {
        view.setOnClickListener {
            command?.run { execute(it, param1, param2) }
        }
    }

    @BindingAdapter("isVisibleOrGone")
    @JvmStatic
    fun isVisibleOrGone(view: View, isVisible: Boolean?) {
        // A null flag counts as visible, and false uses GONE, so the view also gives up its space,
        // unlike setIsVisible.
        view.visibility = if (isVisible ?: true) View.VISIBLE else View.GONE
    }

    @BindingAdapter("isVisible")
    @JvmStatic
    fun setIsVisible(view: View, isVisible: Boolean?) {
        view.visibility = if (isVisible ?: true) View.VISIBLE else View.INVISIBLE
    }

    @BindingAdapter("app:background")
    @JvmStatic
    fun setBackGround(view: View, resource: Int) {
        // A resource id of 0 removes the background.
        view.setBackgroundResource(resource)
    }

    @BindingAdapter("app:requestFocus")
    @JvmStatic
    fun setRequestFocus(view: View, focus: Boolean) {
        // False does nothing and never clears existing focus.
        if (focus) {
            if (view.visibility == View.VISIBLE) {
                view.isFocusable = true
                view.requestFocus()
            } else {
                // A view that is not visible cannot take focus, so the request is posted to run
                // after the current work on the view's message queue.
                view.post {
                    view.isFocusable = true
                    view.requestFocus()
                }
            }
        }
    }

    @BindingAdapter(value = ["keyCommand"])
    @JvmStatic
    fun keyCommand(view: View, command: DelegatePredicateThreeParams<View, Int, KeyEvent>?) {
        // When command is null, the key event is reported as not handled.
        view.setOnKeyListener(View.OnKeyListener { v, keyCode, event -> command?.execute(v, keyCode, event) ?: false })
    }

    @BindingAdapter(value = ["focusCommand", "focusParam"])
    @JvmStatic
    fun <T> focusCommand(view: View, command: DelegateCommandThreeParams<T, View, Boolean>?, param: T) {
        view.setOnFocusChangeListener { v, hasFocus ->
            command?.run { execute(param, v, hasFocus) }
        }
    }

    @BindingAdapter(value = ["longClickCommand"])
    @JvmStatic
    fun setLongClickCommand(view: View, command: DelegateCommand?) {
        view.setOnLongClickListener {
            command?.run { execute() }
            // Always reports the long click as handled, even with a null command, so no normal
            // click follows it.
            return@setOnLongClickListener true
        }
    }

    @JvmStatic
    @BindingAdapter("app:constraintHorizontalBias")
    fun setConstraintHorizontalBias(view: View, bias: Float) {
        // The cast needs ConstraintLayout params, so the view must sit in a ConstraintLayout, and
        // reassigning the params makes the change take effect.
        val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.horizontalBias = bias
        view.layoutParams = layoutParams
    }

    @JvmStatic
    @BindingAdapter("app:constraintWidthPercent")
    fun setConstraintWidthPercent(view: View, width: Float) {
        val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.matchConstraintPercentWidth = width
        view.layoutParams = layoutParams
    }

    @JvmStatic
    @BindingAdapter("app:constraintHeightPercent")
    fun setConstraintHeightPercent(view: View, percent: Float) {
        val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.matchConstraintPercentHeight = percent
        view.layoutParams = layoutParams
    }

    @JvmStatic
    @BindingAdapter("layout_marginStart")
    fun setLayoutMarginStart(view: View, marginLeft: Float) {
        // The cast needs MarginLayoutParams. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5
        // px, and the other three margins are kept.
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        // marginLeft is in dp; converted to px and rounded
        params.setMargins((marginLeft * view.resources.displayMetrics.density + 0.5f).toInt(), params.topMargin, params.rightMargin, params.bottomMargin)
        // The params object is changed in place rather than reassigned, so a layout pass is
        // requested explicitly.
        view.requestLayout()
    }

    @BindingAdapter(value = ["app:switchBackground", "backgroundValue1", "backgroundValue2", "backgroundValue3"], requireAll = true)
    @JvmStatic
    fun switchBackground(view: View, value: Int, value1: Int, value2: Int, value3: Int) {
        // All four attributes are required. A value of 2 picks value2, while 1 or any unmatched
        // value such as 0 falls back to value1.
        when (value) {
            1 -> {
                view.setBackgroundResource(value1)
            }
            2 -> {
                view.setBackgroundResource(value2)
            }
            3 -> {
                view.setBackgroundResource(value3)
            }
            else -> {
                view.setBackgroundResource(value1)
            }
        }
    }

}
