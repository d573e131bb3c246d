/*
 * Carries one email message as a serializable record, mapping snake_case JSON keys onto Kotlin
 * properties.
 */
package com.lansavik.foundation.model.vault

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so each must be present when decoding, and time stays an unparsed
 * string.
 */
@Suppress("SpellCheckingInspection")
@Serializable
data class IngestData(
    val subject: String,
    val body: String,
    @SerialName("from_email") val fromEmail: String,
    @SerialName("acl_email") val aclEmail: String,
    @SerialName("to_emails") val toEmails: List<String>,
    @SerialName("cc_emails") val ccEmails: List<String>,
    @SerialName("message_id") val messageId: String,
    val time: String
)
