package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiInfoExtraction (
    val key : String? = null,
    val histories: List<AiInfoHistory> = emptyList()
) {
    fun firstValue(): String {
        return histories.sortedByDescending { it.date }.firstOrNull()?.value ?: ""
    }

    fun toFtsString() = """
            ${key ?: ""} ${histories.joinToString("\n") { history -> history.value ?: "" }}
        """.trimIndent()

}
