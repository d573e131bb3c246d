/*
 * Converts lists of these records to a JSON array string and back using the default Json setup, so
 * toJson and create work as a matched pair.
 */
package com.lansavik.foundation.model.organizationchart

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class OrgIms(
    val customProtocol: String?,
    val customType: String?,
    val type: String?,
    val im: String,
    val protocol: String,
    val primary: Boolean = false
) {
    companion object {
        fun toJson(items: List<OrgIms>): String? {
            // An empty list becomes null rather than "[]", and create maps null back to an empty
            // list.
            if (items.isEmpty()) {
                return null
            }

            return Json.encodeToString(
                ListSerializer(serializer()),
                items
            )
        }

        fun create(json: String?): List<OrgIms> {
            if (json.isNullOrEmpty()) {
                return emptyList()
            }

            // The default Json throws on malformed input or on any absent key except primary,
            // which falls back to false.
            return Json.decodeFromString(
                ListSerializer(serializer()),
                json
            )
        }
    }
}
