/*
 * Holds a translated text and its language; either value may be null.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiTranslation(
    val translation: String?,
    val language: String?,
)
