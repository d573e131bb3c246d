/*
 * Serializable note with an optional content type and an optional value.
 */
package com.lansavik.foundation.model.organizationchart

import kotlinx.serialization.Serializable

@Serializable
data class OrgNote(
    val contentType: String?,
    val value: String?,
)
