/*
 * Describes one web address entry, read and written with kotlinx serialization.
 */
package com.lansavik.foundation.service.organizationchart.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires primary and value, while type and customType fall back to their defaults when
 * absent.
 */
@Serializable
data class WebUrl(

    val type: String = "",

    @SerialName("custom_type")
    val customType: String? = null,

    val primary: Boolean,

    val value: String
)
