/*
 * Carries optional provider and prompt details through kotlinx serialization.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AiPromptInfo(
    val provider: String? = null,
    @SerialName("prompt_name") val promptName: String? = null,
    @SerialName("prompt_model") val promptModel: String? = null,
)
