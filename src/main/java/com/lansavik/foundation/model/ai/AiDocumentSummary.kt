/*
 * Serializable holder mapping string keys to AiTranslation values for a summary.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiDocumentSummary(
    val summary: Map<String, AiTranslation>,
)
