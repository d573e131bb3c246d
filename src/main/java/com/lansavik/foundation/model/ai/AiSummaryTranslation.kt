/*
 * Serializable summary translation pairing translated text with its language; the serialized keys
 * match the property names.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AiSummaryTranslation(
    @SerialName("translation")
    val translation: String,
    @SerialName("language")
    val language: String
)
