/*
 * Serializable history entry pairing a value with an already formatted date string.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiInfoHistory(
    val value: String? = null, // Значение
    val date: String? = null, // Дата
)
