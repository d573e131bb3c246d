/*
 * Defines a serializable name and address pair, and encodes lists of them to JSON with the shared
 * jsonWithOption settings.
 */
package com.lansavik.foundation.model

import com.lansavik.foundation.extension.jsonWithOption

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
data class EmailAddress(
    val name: String,
    val email: String,
)

fun List<EmailAddress>.toJson(): String {
    return jsonWithOption.encodeToString(this)
}
