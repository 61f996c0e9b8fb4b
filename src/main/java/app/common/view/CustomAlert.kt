/*
 * Shows a non-cancelable dialog built from an inflated layout whose parts are found by view tags.
 * The layout must contain a "message" TextView and a "first_button" Button. The "sub_message",
 * "second_button" and "background_image" views are optional. show() fills in the texts and hides
 * optional views whose text is null. It wires both buttons to dismiss the dialog and then call the
 * listener, shows the dialog, and then sizes the window, applies full-screen flags and installs
 * the inflated view as its content.
 */
package app.common.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import jp.wasabeef.blurry.Blurry
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

class CustomAlert(
    val context: Context,
    val layoutId: Int,
    val themeId: Int,
    val width: Int,
    val height: Int,
    val textMessage: CharSequence,
    val textSubMessage: CharSequence?,
    val textFirst: String,
    val textSecond: String?,
    val listener: OnButtonListener?
) {
    interface OnButtonListener {
        fun onFirstButton()
        fun onSecondButton()
    }

    /**
     * Each call inflates a new view and creates and shows a new dialog, so calling it twice opens
     * two dialogs.
     */
    fun show() {
        val builder = AlertDialog.Builder(context, themeId)
        val inflater = LayoutInflater.from(context)
        val dialogView: View = inflater.inflate(layoutId, null)

        // Background shows a capture of the activity's window
        dialogView.findViewWithTag<ImageView>("background_image")?.let { view ->
            if (context is Activity) {
                // Runs only when the context is an Activity; otherwise the image keeps whatever
                // the layout gives it.
                Blurry.with(context)
                    .capture(context.window.decorView)
                    .into(view)
            }
        }

        // No null check here, so a layout without a "message" view fails with a
        // NullPointerException.
        dialogView.findViewWithTag<TextView>("message").text = textMessage
        dialogView.findViewWithTag<TextView?>("sub_message")?.run {
            if (textSubMessage != null)
                text = textSubMessage
            else visibility = View.GONE
        }
        val btnFirst = dialogView.findViewWithTag<Button>("first_button").apply {
            text = textFirst
        }
        val btnSecond = dialogView.findViewWithTag<Button?>("second_button")?.apply {
            if (textSecond != null)
                text = textSecond
            else visibility = View.GONE
        }
        // No view is passed to the builder; the content is set on the window after show(). Back
        // presses and outside touches do not dismiss it, so only the buttons close it.
        val dialog = builder.setCancelable(false).create()

        btnFirst.onClick {
            // The dialog is dismissed before the callback runs, so the callback sees it already
            // closed.
            dialog.dismiss()
            listener?.onFirstButton()
        }

        btnSecond?.onClick {
            dialog.dismiss()
            listener?.onSecondButton()
        }
        // The window is non-focusable while show() runs, and the flag is cleared right after.
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        dialog.show()
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // Sizes are in dp, and zero or negative means MATCH_PARENT. For example, width 300 becomes
        // 600 px at density 2, while width 0 fills the screen.
        dialog.window?.attributes?.let { params ->
            params.width = if (width > 0) context.dip(width) else WindowManager.LayoutParams.MATCH_PARENT
            params.height = if (height > 0) context.dip(height) else WindowManager.LayoutParams.MATCH_PARENT
            dialog.window?.attributes = params
        }


        dialog.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        dialog.window?.setContentView(dialogView)
    }

}
