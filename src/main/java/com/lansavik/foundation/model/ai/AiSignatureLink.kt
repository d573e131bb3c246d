/*
 * Serializable url and type pair; either field missing when decoding becomes null.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiSignatureLink(
    val url: String? = null,
    val type: String? = null,
)
