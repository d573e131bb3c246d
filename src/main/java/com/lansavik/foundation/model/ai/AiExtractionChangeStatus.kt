/*
 * Carries one required status string that is encoded and decoded with kotlinx serialization.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiExtractionChangeStatus(
    val status: String
)
