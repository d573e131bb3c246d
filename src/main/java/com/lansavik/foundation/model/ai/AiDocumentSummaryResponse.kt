/*
 * Serializable summary response whose result holds a list of translations, empty when absent.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiDocumentSummaryResponse(val result: Result) {
    @Serializable
    data class Result(val summary: List<AiSummaryTranslation> = emptyList())
}
