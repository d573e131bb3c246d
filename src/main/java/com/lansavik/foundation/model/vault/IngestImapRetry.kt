/*
 * Carries IMAP connection settings, credentials and an ingest day count as a kotlinx-serializable
 * record.
 */
package com.lansavik.foundation.model.vault

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName fixes the snake_case wire keys, so renaming these Kotlin properties keeps the
 * serialized format unchanged.
 */
@Serializable
data class IngestImapRetry(
    val host: String,
    val port: Int,
    @SerialName("username") val userName: String,
    @SerialName("use_ssl") val useSSL: Boolean,
    @SerialName("auth_type") val authType: String,
    val password: String?,
    @SerialName("oauth_token") val oauthToken: String?,
    @SerialName("ingest_days") val ingestDays: Int,
    val source: String?
)
