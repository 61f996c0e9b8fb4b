/*
 * Describes a game entry by icon URL, name and id, with a click command that takes a String.
 */
package app.ui.model

import app.binding.adapter.DelegateCommandWithParam

data class GameItem(
        val iconUrl: String,
        val name: String,
        val id: String,
        val clickCommand: DelegateCommandWithParam<String>
)
