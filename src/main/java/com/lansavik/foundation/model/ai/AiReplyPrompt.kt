/*
 * Wraps a prompt record (a raw JSON result, timestamps and a prompt name) and converts it to and
 * from JSON text. Encoding uses the default Json instance, while decoding uses
 * getJsonWithOption(), so the two directions may be configured differently.
 */
package com.lansavik.foundation.model.ai

import com.lansavik.foundation.extension.getJsonWithOption
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

@Serializable
data class AiReplyPrompt(
    @SerialName("result")
    val result: JsonObject? = null,

    @SerialName("created_at")
    val createdAt: String? = null,

    @SerialName("updated_at")
    val updatedAt: String? = null,

    @SerialName("prompt_name")
    val promptName: String? = null,
) {
    fun toJson(): String {
        return Json.encodeToString(serializer(), this)
    }

    companion object {
        fun create(json: String?): AiReplyPrompt? {
            // Null or empty input returns null without parsing, and the nullable serializer also
            // turns the literal JSON null into null.
            return if (json.isNullOrEmpty()) null else getJsonWithOption().decodeFromString(serializer().nullable, json)
        }
    }
}
