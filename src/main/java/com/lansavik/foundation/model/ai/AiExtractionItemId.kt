/*
 * Keys one extracted item; data-class equality compares all four fields, including the nullable
 * sk.
 */
package com.lansavik.foundation.model.ai

public data class AiExtractionItemId(
    val messageId: String,
    val sk: String?,
    val type: AiExtractionType,
    val id: Long,
)
