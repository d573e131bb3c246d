/*
 * Stores a relation entry and round-trips lists of them through a JSON string with
 * kotlinx.serialization.
 */
package com.lansavik.foundation.model.organizationchart

import com.lansavik.foundation.platform.Parcelable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class OrgRelation(
    val customType: String?,
    val type: String?,
    val value: String = ""
) : Parcelable {

    companion object {

        /**
         * An empty list gives null instead of "[]", and create turns null back into an empty list.
         */
        fun toJson(items: List<OrgRelation>): String? {
            if (items.isEmpty()) {
                return null
            }
            return Json.encodeToString(items)
        }

        fun create(json: String?): List<OrgRelation> {
            if (json.isNullOrEmpty()) {
                return emptyList()
            }

            // Malformed JSON throws an exception instead of giving an empty list.
            return Json.decodeFromString(json)
        }
    }
}
