/*
 * Implements MenuCallback by leaving the given menu list unchanged.
 */
package app.menu

import android.app.Activity
import app.ui.model.MenuItem

class NoOpMenuCallback : MenuCallback {
    override fun addMenus(activity: Activity?, menus: ArrayList<MenuItem>) {
    }
}
