/*
 * Describes one discovered DAV endpoint by type and URL; toJson and create convert it to and from
 * JSON, and it can be parcelled.
 */
package com.lansavik.foundation.model.calcarddav

import com.lansavik.foundation.platform.Parcelable
import com.lansavik.foundation.platform.Parcelize

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
@Parcelize
data class DavService(
    val type: DAVServiceType,
    val url: String,
) : Parcelable {
    fun toJson() = Json.encodeToString(Companion.serializer(), this)

    companion object {
        // Null or empty input yields null, not a parse error; malformed JSON still throws from
        // decodeFromString.
        fun create(json: String?): DavService? =
            if (json.isNullOrEmpty()) null
            else Json.decodeFromString(serializer(), json)
    }
}
