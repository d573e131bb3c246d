/*
 * Holds one email's id, body, sender, recipients, subject, reply reference and receive time as a
 * serializable record whose JSON keys are fixed by the SerialName annotations.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so building one takes all nine arguments; only inReplyTo and
 * emailReceiveTime accept null.
 */
@Serializable
data class AiEmailRequest(
    @SerialName("message_id")
    val messageId: String,

    @SerialName("email_body")
    val emailBody: String,

    @SerialName("email_from_full")
    val fromEmailFull: String,

    @SerialName("email_from")
    val fromEmail: String,

    @SerialName("email_to")
    val toList: List<String>,

    @SerialName("email_cc")
    val ccList: List<String>,

    @SerialName("email_subject")
    val emailSubject: String,

    @SerialName("in_reply_to")
    val inReplyTo: String?,

    @SerialName("email_received_time")
    val emailReceiveTime: String?
) {
    companion object {
        /**
         * Builds a placeholder keyed by messageId alone, with empty strings, empty lists and null
         * for both nullable fields.
         */
        fun create(messageId: String): AiEmailRequest {
            return AiEmailRequest(
                messageId = messageId,
                emailBody = "",
                fromEmailFull = "",
                fromEmail = "",
                toList = emptyList(),
                ccList = emptyList(),
                emailSubject = "",
                inReplyTo = null,
                emailReceiveTime = null
            )
        }
    }
}
