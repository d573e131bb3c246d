/*
 * Holds one organization entry for kotlinx serialization; every property has a default, so missing
 * keys decode as null, or as false for primary.
 */
package com.lansavik.foundation.service.organizationchart.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only customType is mapped to another key, custom_type; all other properties use their own names
 * as keys.
 */
@Serializable
data class Organization(
    val title: String? = null,
    val costCenter: String? = null,
    val location: String? = null,
    val name: String? = null,
    val symbol: String? = null,
    val type: String? = null,
    @SerialName("custom_type") val customType: String? = null,
    val department: String? = null,
    val description: String? = null,
    val primary: Boolean = false
)
