/*
 * One extracted key with its dated values, offering the newest value and a search text.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiInfoExtraction(
    val key: String? = null,
    val histories: List<AiInfoHistory> = emptyList()
) : AiExtractionItem {
    override var id: Long? = null
        private set

    /**
     * Sorts the histories newest date first and takes that value; no histories, or a null value,
     * gives an empty string.
     */
    fun firstValue(): String {
        return histories
            .sortedByDescending { it.date }
            .firstOrNull()?.value ?: ""
    }
    
    fun toFtsString(): String {
        val key = key ?: ""
        val historyText = histories.joinToString("\n") { it.value ?: "" }
        return """
            $key $historyText
        """.trimIndent()
    }
}
