/*
 * Holds a serialized restore reply: the JSON key restored_count fills count, which may be null,
 * alongside a required status.
 */
package com.lansavik.foundation.model.vault

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IngestRestoreResponse(
    val status: String,
    @SerialName("restored_count") val count: Int?,
    val message: String?
)
