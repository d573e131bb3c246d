/*
 * Holds one AI model's details for kotlinx.serialization, mapping snake_case JSON keys to Kotlin
 * properties.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode to null or false instead of failing.
 */
@Serializable
data class AiModelInfo(
    val provider: String? = null,
    @SerialName("model_name") val modelName: String? = null,
    @SerialName("is_active") val isActive: Boolean = false,
    @SerialName("display_name") val displayName: String? = null
)
