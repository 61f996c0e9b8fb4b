/*
 * A floating menu whose main CheckBox shows the menu container when checked and hides it when
 * unchecked. setMenuType shows or hides the container children tagged "debug". onMenuClick gives
 * each Button in the container its position among the Buttons and, on click, unchecks the main
 * CheckBox before calling the handler.
 */
package app.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.children
import com.tencent.start.nba2kol2.R
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick

class FloatingMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_floating_menu, this, true)
        // The menu starts hidden until the CheckBox is checked.
        showMenu(false)
        val checkBox = findViewById<CheckBox>(R.id.btn_main)
        checkBox.onCheckedChange { _, isChecked ->
            showMenu(isChecked)
        }
    }

    fun setMenuType(debugType: Boolean){
        val menu = findViewById<LinearLayout>(R.id.menu_container)
        menu.children.forEach {
            // The tag is compared by equality with the string, so only children tagged exactly
            // "debug" change.
            if (it.getTag() == "debug"){
                it.visibility = if (debugType) VISIBLE else GONE
            }
        }
    }

    fun showMenu(show: Boolean) {
        if (show) {
            findViewById<LinearLayout>(R.id.menu_container).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.menu_container).visibility = View.GONE
        }
    }

    fun onMenuClick(handler: ((which: Int, it: View) -> Unit)) {
        // The index counts Buttons only, e.g. a container of TextView, Button, Button gives the
        // Buttons indices 0 and 1.
        findViewById<LinearLayout>(R.id.menu_container).children.filter { it is Button }.forEachIndexed { index, view ->
            view.onClick {
                val menu = findViewById<CheckBox>(R.id.btn_main)
                // Unchecking fires the listener set in init, which hides the menu.
                menu.isChecked = false
                handler(index, view)
            }
        }
    }
}
