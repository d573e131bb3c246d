/*
 * A serializable pair of an error type and its message.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiError(val type: String, val message: String)
