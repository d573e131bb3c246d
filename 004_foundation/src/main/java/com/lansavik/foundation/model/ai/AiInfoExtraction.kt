package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiInfoExtraction(
    val key: String? = null,
    val histories: List<AiInfoHistory> = emptyList()
) : AiExtractionItem {

    fun firstValue(): String {
        return histories.sortedWith(AiInfoExtractionFirstValueInlinedSortedByDescendingClosure()).firstOrNull()?.value.orEmpty()
    }

    fun toFtsString(): String {
        return """
            ${key.orEmpty()} ${histories.joinToString("\n") { it.value.orEmpty() }}
        """.trimIndent()
    }
}
