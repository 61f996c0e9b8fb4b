/*
 * Holds one zone entry, and since selected is a var starting false, its selection can change in
 * place.
 */
package app.ui.model

data class ZoneItem(
    val id: Int,
    val zoneId: String,
    val zoneName: String,
    var selected: Boolean = false
) {
    override fun toString() = "ZoneItem(id=$id, zoneId=$zoneId, zoneName=$zoneName, selected=$selected)"
}
