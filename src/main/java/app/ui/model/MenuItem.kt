/*
 * Pairs icon and text resource ids with a click command, and the long-click command defaults to
 * null.
 */
package app.ui.model

import app.binding.adapter.DelegateCommand

data class MenuItem(
        val iconId: Int,
        val textId: Int,
        val clickCommand: DelegateCommand,
        val longClickCommand: DelegateCommand? = null
)
