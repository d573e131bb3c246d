/*
 * Deserializes an info key with its value history and converts it into an AiInfoExtraction whose
 * histories are ordered by formatted date.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AiInfoExtractionPrompt(

    @SerialName("info_key")
    val key: String? = null,
    @SerialName("info_value_history")
    val history: List<AiInfoHistoryPrompt> = emptyList(),

) {
    /**
     * Sorts histories descending by formatted date text; entries without a date get an empty key
     * and so come after all entries with non-empty dates.
     */
    fun toMap(): AiInfoExtraction {
        return AiInfoExtraction(
            key = key,
            histories = history.sortedByDescending { it.date?.formatDate() ?: "" }.map { it.toMap() }
        )
    }
}
