/*
 * Serializable phone entry pairing a type label with its value, both required when decoded.
 */
package com.lansavik.foundation.service.organizationchart.model

import kotlinx.serialization.Serializable

@Serializable
data class Phone(
    val type: String,
    val value: String,
)
