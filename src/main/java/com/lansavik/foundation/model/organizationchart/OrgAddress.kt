/*
 * Models one address of an organization chart entry and converts lists of them to and from a JSON
 * array string with kotlinx.serialization, turning an empty list into null and a null or empty
 * string back into an empty list.
 */
package com.lansavik.foundation.model.organizationchart

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class OrgAddress(
        val type: String,
        val customType: String?,
        var street: String?,
        var city: String?,
        var state: String?,
        var poBox: String?,
        var postalCode: String?,
        var extended: String?,
        var country: String?,
        var formatted: String?) {

    companion object {
        fun toJson(items: List<OrgAddress>): String? {
            if (items.isEmpty()) return null

            return Json.encodeToString(ListSerializer(serializer()), items)
        }

        fun create(json: String?): List<OrgAddress> {
            if (json.isNullOrEmpty()) return emptyList()

            // Malformed input makes the default Json instance throw a SerializationException
            // instead of returning a partial list.
            return Json.decodeFromString(ListSerializer(serializer()), json)
        }

    }

}
