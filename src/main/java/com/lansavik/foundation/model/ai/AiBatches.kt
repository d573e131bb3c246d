/*
 * Serializable wrapper keeping batch results as a raw, untyped JSON array.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

@Serializable
data class AiBatches(
    val results: JsonArray
)
