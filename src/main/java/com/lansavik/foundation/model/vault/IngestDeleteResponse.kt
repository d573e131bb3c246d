package com.lansavik.foundation.model.vault

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response structure for deletion operations.
 */
@Serializable
data class IngestDeleteResponse(
    val status: String,
    @SerialName("deleted_count") val count: Int?,
    val message: String?
)
