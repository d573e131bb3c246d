/*
 * Holds a member's profile photo and converts it to and from a JSON string with
 * kotlinx.serialization.
 */
package com.lansavik.foundation.model.organizationchart

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

/** 조직원 프로필 사진 */
@Serializable
data class OrganizationPhoto(
    val url: String,
    val photoKey: String? = null,
    val hashCode: String,
    val isDefault: Boolean,
) {
    fun toJson(): String {
        return Json.encodeToString(serializer = serializer(), value = this)
    }

    companion object {
        fun create(jsonStr: String?): OrganizationPhoto? {
            // Null, empty or whitespace-only input returns null before any parsing.
            if (jsonStr.isNullOrBlank()) return null
            // The nullable deserializer turns the JSON literal null into null. Malformed JSON, or
            // a missing url, hashCode or isDefault, throws instead.
            return Json.decodeFromString(
                deserializer = serializer().nullable,
                string = jsonStr
            )
        }
    }
}
