/*
 * Holds one email address with an optional type and a primary flag, and turns whole lists of them
 * into a JSON string and back.
 */
package com.lansavik.foundation.model.organizationchart

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class OrgEmail(
    val address: String,
    val type: String? = null,
    val primary: Boolean = false,
) {
    companion object {
        fun toJson(items: List<OrgEmail>): String? {
            // An empty list yields null, not "[]"; create maps null back to an empty list.
            if (items.isEmpty()) return null
            return Json.encodeToString(
                ListSerializer(OrgEmail.serializer()),
                items
            )
        }

        fun create(json: String?): List<OrgEmail> {
            if (json == null || json.isEmpty()) return listOf()
            return Json.decodeFromString(
                ListSerializer(OrgEmail.serializer()),
                json
            )
        }
    }
}
