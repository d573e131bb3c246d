/*
 * Models for scheduled emails: each email with its recipients and status, a paged list result, and
 * counts per status.
 */
package com.lansavik.foundation.model.schedulesend

import com.lansavik.foundation.model.EmailAddress
import kotlinx.serialization.Serializable

/**
 * Times are kept as strings and not parsed. The snippet, createdAt and updatedAt may be null.
 */
data class ScheduledEmail(
    val id: String,
    val scheduledTime: String,
    val fromName: String,
    val fromEmail: String,
    val subject: String,
    val snippet: String?,
    val status: ScheduledEmailStatus,
    val toList: List<EmailAddress>,
    val ccList: List<EmailAddress>,
    val bccList: List<EmailAddress>,
    val createdAt: String?,
    val updatedAt: String?
)

// Sent to and read from the service as the lowercase name
@Serializable
enum class ScheduledEmailStatus { PENDING, QUEUED, SENT, FAILED, CANCELLED }

/**
 * Total counts all matches, while skip and limit give the offset and size of this page.
 */
data class ScheduledEmailListResult(
    val scheduledEmails: List<ScheduledEmail>,
    val total: Int,
    val skip: Int,
    val limit: Int
)

/**
 * Holds one count for each ScheduledEmailStatus value.
 */
data class EmailStatusCounts(
    val pending: Int,
    val queued: Int,
    val sent: Int,
    val failed: Int,
    val cancelled: Int
)
