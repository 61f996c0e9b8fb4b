/*
 * Shows a dialog from a layout without any blur. showDialog uses plain inflation and returns
 * nothing; showDialogNoBlur returns the binding and sets the window's system UI flags.
 */
package com.tencent.start.common.view

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

open class SimpleDialog(
        val activity: Activity,
        private val themeId: Int,
        val layoutId: Int
) : Dialog(activity, themeId) {

    fun showDialog() {
        setContentView(LayoutInflater.from(activity).inflate(layoutId, null, false))
        this.show()
    }

    fun <T : ViewDataBinding> showDialogNoBlur(): T {
        val bind: T = DataBindingUtil.inflate(LayoutInflater.from(activity), layoutId, null, false)
        // The window is shown while it is not focusable and made focusable again right after show,
        // so it can take input from then on.
        window?.setFlags(FLAG_NOT_FOCUSABLE, FLAG_NOT_FOCUSABLE)
        this.show()
        window?.clearFlags(FLAG_NOT_FOCUSABLE)
        // immersive sticky fullscreen with the navigation bar hidden
        window?.decorView?.systemUiVisibility = 5126
        // Unlike in CommonDialog, the content is set only after the dialog is shown.
        setContentView(bind.root)
        return bind
    }
}
