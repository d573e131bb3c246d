package com.lansavik.foundation.model.vault

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Payload for retrying Gmail ingestion.
 */
@Serializable
data class IngestGmailRetry(
    val email: String,
    @SerialName("access_token") val accessToken: String,
    @SerialName("ingest_days") val ingestDays: Int,
    val source: String?
)
