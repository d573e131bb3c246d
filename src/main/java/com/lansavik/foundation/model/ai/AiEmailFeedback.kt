/*
 * Serializable feedback record whose reason and reaction are both optional.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding accept input missing either field.
 */
@Serializable
data class AiEmailFeedback(
    val reason: String? = null,
    val reaction: Boolean? = null
)
