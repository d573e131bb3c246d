/*
 * Postal address decoded from JSON. type defaults to an empty string, custom_type maps to
 * customType, and every other field is nullable with a null default.
 */
package com.lansavik.foundation.service.organizationchart.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Address(
    val type: String = "",
    @SerialName("custom_type") val customType: String? = null,
    val street: String? = null,
    val city: String? = null,
    val state: String? = null,
    val poBox: String? = null,
    val postalCode: String? = null,
    val extended: String? = null,
    val country: String? = null,
    val formatted: String? = null
)
