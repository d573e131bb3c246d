/*
 * Serializable entry read from the info_value and updated_at keys, which toMap turns into an
 * AiInfoHistory.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AiInfoHistoryPrompt(
    @SerialName("info_value")
    val value: String? = null, // Значение
    @SerialName("updated_at")
    val date: AiDate? = null, // Дата
) {
    /**
     * Value passes through unchanged; a null date stays null instead of being formatted.
     */
    fun toMap(): AiInfoHistory {
        return AiInfoHistory(
            value = value,
            date = date?.formatDate(),
        )
    }
}
