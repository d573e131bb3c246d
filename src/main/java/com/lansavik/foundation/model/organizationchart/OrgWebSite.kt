/*
 * Stores a website entry and round-trips lists of them through a JSON string with
 * kotlinx.serialization.
 */
package com.lansavik.foundation.model.organizationchart

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class OrgWebSite(
    val type: String = "",
    val customType: String? = null,
    val primary: Boolean,
    val value: String
) {

    companion object {

        /**
         * An empty list encodes to null, not "[]".
         */
        fun toJson(items: List<OrgWebSite>): String? {
            if (items.isEmpty()) {
                return null
            }
            return Json.encodeToString(items)
        }

        fun create(json: String?): List<OrgWebSite> {
            if (json.isNullOrEmpty()) {
                return emptyList()
            }

            // Each object must carry primary and value, which have no defaults, or decoding
            // throws.
            return Json.decodeFromString(json)
        }
    }
}
