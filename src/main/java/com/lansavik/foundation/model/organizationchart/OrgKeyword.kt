/*
 * Round-trips lists of keyword records, each with nullable type, custom type and value fields,
 * through a JSON array string using the default Json setup.
 */
package com.lansavik.foundation.model.organizationchart

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class OrgKeyword(
    val customType: String?,
    val type: String?,
    val value: String?,
) {
    companion object {
        fun toJson(items: List<OrgKeyword>): String? {
            // Returning null here lets create turn it back into an empty list.
            if (items.isEmpty()) {
                return null
            }

            return Json.encodeToString(
                ListSerializer(serializer()),
                items
            )
        }

        fun create(json: String?): List<OrgKeyword> {
            if (json.isNullOrEmpty()) {
                return emptyList()
            }

            // None of the fields has a default, so an absent key throws, while an explicit JSON
            // null decodes.
            return Json.decodeFromString(
                ListSerializer(serializer()),
                json
            )
        }
    }
}
