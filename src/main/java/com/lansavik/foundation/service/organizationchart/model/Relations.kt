/*
 * Serializable relation entry whose fields may all be absent in input; the JSON key custom_type
 * maps to customType.
 */
package com.lansavik.foundation.service.organizationchart.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Relations(
    @SerialName("custom_type") val customType: String? = null,
    val type: String? = null,
    val value: String = ""
)
