package app.ui.model

import app.binding.adapter.DelegateCommand

/**
 * Equality covers both commands; longClickCommand is null when there is no long-click action.
 */
data class MenuItem2(
        val iconId: Int,
        val textId: Int,
        val clickCommand: DelegateCommand,
        val longClickCommand: DelegateCommand? = null
){
    // Reports itself as "MenuItem", not under the class name
    override fun toString() = "MenuItem(iconId=$iconId, textId=$textId, clickCommand=$clickCommand, longClickCommand=$longClickCommand)"
}
