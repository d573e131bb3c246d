/*
 * Holds optional lists of extracted tasks, events and infos plus a status, each defaulting to null
 * when absent, and builds them from JSON text.
 */
package com.lansavik.foundation.model.ai

import com.lansavik.foundation.extension.jsonWithOption
import kotlinx.serialization.Serializable

@Serializable
data class AiExtractionPrompt(
    val tasks: List<AiTaskExtractionPrompt>? = null,
    val events: List<AiEventExtractionPrompt>? = null,
    val infos: List<AiInfoExtractionPrompt>? = null,
    val status: String? = null,
) {
    companion object {
        fun create(json: String): AiExtractionPrompt {
            // Decoding uses the shared jsonWithOption settings, and errors reach the caller as
            // exceptions.
            return jsonWithOption.decodeFromString(serializer(), json)
        }
    }
}
