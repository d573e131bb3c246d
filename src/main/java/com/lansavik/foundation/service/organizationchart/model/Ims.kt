/*
 * Serializable record pairing an im value with its protocol and optional type labels; decoding
 * requires im and protocol, while the other fields fall back to defaults.
 */
package com.lansavik.foundation.service.organizationchart.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Ims(
    @SerialName("custom_protocol") val customProtocol: String? = null,
    @SerialName("custom_type") val customType: String? = null,
    val type: String? = null,
    val im: String,
    val protocol: String,
    val primary: Boolean = false
)
