/*
 * Holds the prompt names treated as unsupported and maps summary translations to AiTranslation.
 */
package com.lansavik.foundation.model.ai

val unsupportedPromptList = listOf("SummaryV17", "SummaryV18")

fun AiSummaryTranslation.toMap(): AiTranslation = AiTranslation(translation, language)
