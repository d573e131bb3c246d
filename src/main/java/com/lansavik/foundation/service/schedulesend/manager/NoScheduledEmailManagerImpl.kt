/*
 * Stands in for a scheduled email manager when no backing service exists. Create, update and
 * delete return a FAILED result with a fixed message instead of throwing. Single-email reads throw
 * a NotFound service error, and list and count queries report nothing. It holds no state, so calls
 * may come in any order and always give the same answer for the same input.
 */
package com.lansavik.foundation.service.schedulesend.manager

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.schedulesend.CreateScheduledEmailRequest
import com.lansavik.foundation.model.schedulesend.EmailStatusCounts
import com.lansavik.foundation.model.schedulesend.ScheduledEmail
import com.lansavik.foundation.model.schedulesend.ScheduledEmailListQuery
import com.lansavik.foundation.model.schedulesend.ScheduledEmailListResult
import com.lansavik.foundation.model.schedulesend.ScheduledEmailOperationStatus
import com.lansavik.foundation.model.schedulesend.ScheduledEmailResult
import com.lansavik.foundation.model.schedulesend.UpdateScheduledEmailRequest

/**
 * Fallback implementation when schedule email service is not available
 */
object NoScheduledEmailManagerImpl : ScheduledEmailManager {

    /**
     * The request is ignored; callers must check the returned status, since no exception is
     * raised.
     */
    override suspend fun createEmail(request: CreateScheduledEmailRequest): ScheduledEmailResult {
        return ScheduledEmailResult(
            status = ScheduledEmailOperationStatus.FAILED,
            errorMessage = "Scheduled email service is not available"
        )
    }

    /**
     * Echoes the caller's skip and limit so the paging fields stay consistent, e.g. skip 20 and
     * limit 10 give an empty page with total 0.
     */
    override suspend fun getEmailList(query: ScheduledEmailListQuery): ScheduledEmailListResult {
        return ScheduledEmailListResult(
            scheduledEmails = emptyList(),
            total = 0,
            skip = query.skip,
            limit = query.limit
        )
    }

    /**
     * Throws NotFound because the return type is non-null and there is no email to return.
     */
    @Throws(ServiceErrorException::class)
    override suspend fun getEmail(emailId: String): ScheduledEmail {
        throw ServiceErrorException(
            error = ServiceError.NotFound,
            message = "Scheduled email service is not available"
        )
    }

    /**
     * Same FAILED result as createEmail; the id is never looked up.
     */
    override suspend fun updateEmail(emailId: String, request: UpdateScheduledEmailRequest): ScheduledEmailResult {
        return ScheduledEmailResult(
            status = ScheduledEmailOperationStatus.FAILED,
            errorMessage = "Scheduled email service is not available"
        )
    }

    override suspend fun deleteEmail(emailId: String): ScheduledEmailResult {
        return ScheduledEmailResult(
            status = ScheduledEmailOperationStatus.FAILED,
            errorMessage = "Scheduled email service is not available"
        )
    }

    /**
     * Like getEmail, throws NotFound because there are no file bytes to return.
     */
    @Throws(ServiceErrorException::class)
    override suspend fun downloadEmlFile(emailId: String): ByteArray {
        throw ServiceErrorException(
            error = ServiceError.NotFound,
            message = "Scheduled email service is not available"
        )
    }

    /**
     * Every status count is zero, matching the empty total from getEmailList.
     */
    override suspend fun getEmailStatusCounts(): EmailStatusCounts {
        return EmailStatusCounts(
            pending = 0,
            queued = 0,
            sent = 0,
            failed = 0,
            cancelled = 0
        )
    }
}
