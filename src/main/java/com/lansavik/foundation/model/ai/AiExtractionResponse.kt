/*
 * Models an AI extraction record keyed by PK and SK, holding changed tasks and events as nested
 * maps of raw JSON objects, and converts it to and from JSON text.
 */
package com.lansavik.foundation.model.ai

import com.lansavik.foundation.extension.jsonWithOption
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

@Serializable
data class AiExtractionResponse(
    @SerialName("PK") val pk: String? = null,
    @SerialName("SK") val sk: String? = null,
    @SerialName("changed_tasks_v2") val changeTasks: Map<String, Map<String, JsonObject>> = emptyMap(),
    @SerialName("changed_events_v2") val changeEvents: Map<String, Map<String, JsonObject>> = emptyMap(),
    @SerialName("result") val result: JsonObject? = null,
    @SerialName("prompt_name") val promptName: String? = null
) {
    /**
     * Uses the default Json instance, so fields left at their defaults, such as null keys or empty
     * maps, are omitted.
     */
    fun toJson(): String = Json.encodeToString(serializer(), this)

    companion object {
        fun create(json: String?): AiExtractionResponse? {
            // Null or empty text yields null without parsing, and the nullable serializer also
            // maps a literal JSON null to null.
            if (json.isNullOrEmpty()) return null
            return jsonWithOption.decodeFromString(serializer().nullable, json)
        }
    }
}
