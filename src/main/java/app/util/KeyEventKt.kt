/*
 * Turns KeyEvent.toString() into one-pair-per-line JSON text by dropping the "KeyEvent " prefix,
 * turning '=' into ':', and parsing the result leniently.
 */
package app.util

import android.view.KeyEvent
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

fun KeyEvent.formattedString(): String {
    var string = this.toString()
    string = string.replace("KeyEvent ", "", ignoreCase = false)
        .replace("=", ":", ignoreCase = false)

    return Json { isLenient = true }
        .parseToJsonElement(string)
        .jsonObject
        .entries
        .joinToString(separator = ",\n", prefix = "{\n", postfix = "\n}") {
            "\"${it.key}\":${it.value}"
        }
}
