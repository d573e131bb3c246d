/*
 * Serializable phone entry made of a type and a value, both required.
 */
package com.lansavik.foundation.model.organizationchart

import kotlinx.serialization.Serializable

@Serializable
data class OrgPhone(
    val type: String,
    val value: String,
)
