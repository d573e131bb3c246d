/*
 * Holds one prompt record whose JSON keys are snake_case, with every field optional, and converts
 * it to and from a JSON string.
 */
package com.lansavik.foundation.model.ai

import com.lansavik.foundation.extension.jsonWithOption
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

@Serializable
data class AiSearchReformatPrompt(
    @SerialName("result")
    val result: JsonObject? = null,

    @SerialName("created_at")
    val createdAt: String? = null,

    @SerialName("updated_at")
    val updatedAt: String? = null,

    @SerialName("prompt_name")
    val promptName: String? = null,
)
{
    /**
     * Uses the default Json rather than jsonWithOption, so fields still null are left out of the
     * output.
     */
    fun toJson() = Json.encodeToString(serializer(), this)
    companion object {
        fun create(json: String?): AiSearchReformatPrompt? {
            // Null or empty input gives null without parsing; the nullable serializer also maps
            // the literal text null to null, and malformed JSON throws.
            return if (json.isNullOrEmpty()) null
            else jsonWithOption.decodeFromString(serializer().nullable, json)
        }
    }
}
