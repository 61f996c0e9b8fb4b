package app.menu

import android.app.Activity
import app.ui.model.MenuItem

/**
 * 菜单回调。用于添加菜单项。
 */
interface MenuCallback {

    /**
     * 添加菜单
     *
     * @param activity 上下文环境
     * @param menus 菜单列表
     */
    fun addMenus(activity: Activity?, menus: ArrayList<MenuItem>)
}
