/*
 * Converts external service responses into domain models: single emails, paged lists, and
 * per-status counts. The list conversion reuses the single-email conversion for each element.
 */
package com.lansavik.foundation.service.schedulesend.model

import com.lansavik.foundation.model.schedulesend.EmailStatusCounts
import com.lansavik.foundation.model.schedulesend.ScheduledEmail
import com.lansavik.foundation.model.schedulesend.ScheduledEmailListResult
import com.lansavik.foundation.model.schedulesend.ScheduledEmailStatus

/**
 * Convert external service response to domain model
 */
fun EmailResponse.toScheduledEmail(): ScheduledEmail {
    // A missing sender name, sender email or subject becomes an empty string. Status is
    // upper-cased before valueOf, so a lowercase status matches an upper-case constant name. A
    // status with no matching constant makes valueOf throw IllegalArgumentException.
    return ScheduledEmail(
        id = this.id,
        scheduledTime = this.scheduledTime,
        fromName = this.fromName ?: "",
        fromEmail = this.fromEmail ?: "",
        subject = this.subject ?: "",
        snippet = this.snippet,
        status = ScheduledEmailStatus.valueOf(this.status.uppercase()),
        toList = this.toList,
        ccList = this.ccList,
        bccList = this.bccList,
        createdAt = this.createdAt,
        updatedAt = this.updatedAt
    )
}

/**
 * total, skip and limit pass through unchanged and are not derived from the list size, so an empty
 * list still carries the given totals.
 */
fun List<EmailResponse>.toScheduledEmailListResult(total: Int, skip: Int, limit: Int): ScheduledEmailListResult {
    return ScheduledEmailListResult(
        scheduledEmails = this.map { it.toScheduledEmail() },
        total = total,
        skip = skip,
        limit = limit
    )
}

/**
 * Copies the five status counts field by field without changing them.
 */
fun EmailStatusCountsResponse.toEmailStatusCounts(): EmailStatusCounts {
    return EmailStatusCounts(
        pending = pending,
        queued = queued,
        sent = sent,
        failed = failed,
        cancelled = cancelled
    )
}
