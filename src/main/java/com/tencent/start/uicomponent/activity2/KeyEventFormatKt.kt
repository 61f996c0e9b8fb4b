/*
 * Strips the KeyEvent's toString text down to key/value pairs and re-emits them as JSON-like text,
 * one quoted key per line.
 */
package com.tencent.start.uicomponent.activity2

import android.view.KeyEvent
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

fun KeyEvent.formattedString(): String {
    // Dropping the prefix and turning each = into : lets lenient parsing read the braces as an
    // object.
    val jsonText = toString().replace("KeyEvent ", "")
        .replace("=", ":")

    val json = Json {
        isLenient = true
    }

    return json.parseToJsonElement(jsonText).jsonObject.entries
        .joinToString(",\n", "{\n", "\n}") { (key, value) -> "\"$key\":$value" }
}
