/*
 * Serializable phone number and type pair; absent fields decode as null defaults.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiSignaturePhone(
    val number: String? = null,
    val type: String? = null,
)
