/*
 * Holds an AI summary decoded from JSON, mapping snake_case keys onto the AiSummaryItem
 * properties.
 */
package com.lansavik.foundation.model.ai

import com.lansavik.foundation.extension.jsonWithOption
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

/**
 * Every property has a default, so keys missing from the JSON decode to null or an empty list
 * instead of failing.
 */
@Serializable
data class StructuredSummaryV1 constructor(
    @SerialName(value = "main_language")
    override val language: String? = null,

    @SerialName(value = "new_title")
    override val newTitle: List<AiSummaryTranslation> = listOf(),

    @SerialName(value = "detailed_summary")
    override val detailedSummary: List<AiSummaryTranslation> = listOf(),

    @SerialName(value = "concise_summary")
    override val conciseSummary: List<AiSummaryTranslation> = listOf(),

    @SerialName(value = "new_summary")
    override val newSummary: List<AiSummaryTranslation> = listOf()
) : AiSummaryItem {

    companion object {
        fun create(json: String): StructuredSummaryV1 {
            // Malformed JSON throws rather than returning null, so callers must handle the
            // failure.
            return jsonWithOption.decodeFromString(json)
        }
    }
}
