/*
 * Read-only contract for AI summary data: a language, and lists of translated titles and
 * summaries.
 */
package com.lansavik.foundation.model.ai

interface AiSummaryItem {
    val language: String?
    val newTitle: List<AiSummaryTranslation>
    val detailedSummary: List<AiSummaryTranslation>
    val conciseSummary: List<AiSummaryTranslation>
    val newSummary: List<AiSummaryTranslation>
}
