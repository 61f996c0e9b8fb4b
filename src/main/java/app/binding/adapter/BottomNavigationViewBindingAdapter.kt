/*
 * Binds a BottomNavigationView's item selection to a nullable command, sending the chosen menu
 * item's id as its parameter.
 */
package app.binding.adapter

import android.view.MenuItem
import androidx.databinding.BindingAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView

object BottomNavigationViewBindingAdapter {

    @BindingAdapter("itemSelectedCommand")
    @JvmStatic
    fun setItemSelectedCommand(
        view: BottomNavigationView,
        itemSelectedCommand: DelegateCommandWithParam<Int>?
    ) {
        view.setOnNavigationItemSelectedListener(object :
            BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                itemSelectedCommand?.execute(item.itemId)
                // Returning true marks the item as selected even when the command is null or its
                // guard declines.
                return true
            }
        })
    }
}
