package com.lansavik.foundation.service.schedulesend.model

import com.lansavik.foundation.model.EmailAddress
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A scheduled email as the schedule send service returns it
 */
@Serializable
data class EmailResponse(
    val id: String,
    @SerialName("scheduled_time")
    val scheduledTime: String,
    @SerialName("from_name")
    val fromName: String? = null,
    @SerialName("from_email")
    val fromEmail: String? = null,
    val subject: String? = null,
    val snippet: String? = null,
    val status: String,
    @SerialName("to_list")
    val toList: List<EmailAddress> = emptyList(),
    @SerialName("cc_list")
    val ccList: List<EmailAddress> = emptyList(),
    @SerialName("bcc_list")
    val bccList: List<EmailAddress> = emptyList(),
    @SerialName("created_at")
    val createdAt: String? = null,
    @SerialName("updated_at")
    val updatedAt: String? = null
)
