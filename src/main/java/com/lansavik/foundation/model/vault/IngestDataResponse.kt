/*
 * Serializable ingest reply: a status, plus an optional ingest_id and an optional message.
 */
package com.lansavik.foundation.model.vault

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IngestDataResponse(
    val status: String,
    @SerialName("ingest_id") val ingestId: Int?,
    val message: String?
)
