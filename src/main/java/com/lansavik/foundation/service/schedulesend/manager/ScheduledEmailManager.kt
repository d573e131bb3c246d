/*
 * Declares the suspend operations on scheduled emails: create, list, fetch one, update, delete,
 * download the stored email file as raw bytes, and count emails by status. Each operation declares
 * CancellationException and NFErrorException through @Throws. The annotation lets Java callers see
 * these exceptions as checked.
 */
package com.lansavik.foundation.service.schedulesend.manager

import com.lansavik.foundation.exception.NFErrorException
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.schedulesend.CreateScheduledEmailRequest
import com.lansavik.foundation.model.schedulesend.EmailStatusCounts
import com.lansavik.foundation.model.schedulesend.ScheduledEmail
import com.lansavik.foundation.model.schedulesend.ScheduledEmailListQuery
import com.lansavik.foundation.model.schedulesend.ScheduledEmailListResult
import com.lansavik.foundation.model.schedulesend.ScheduledEmailResult
import com.lansavik.foundation.model.schedulesend.UpdateScheduledEmailRequest
import kotlin.coroutines.cancellation.CancellationException

/**
 * Manager interface for schedule email operations
 */
interface ScheduledEmailManager {
    @Throws(CancellationException::class, NFErrorException::class)
    suspend fun createEmail(request: CreateScheduledEmailRequest): ScheduledEmailResult
    @Throws(CancellationException::class, NFErrorException::class)
    suspend fun getEmailList(query: ScheduledEmailListQuery): ScheduledEmailListResult
    /**
     * This and downloadEmlFile are the only two operations that also declare
     * ServiceErrorException, so callers of these two must handle it as well.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun getEmail(emailId: String): ScheduledEmail
    @Throws(CancellationException::class, NFErrorException::class)
    suspend fun updateEmail(emailId: String, request: UpdateScheduledEmailRequest): ScheduledEmailResult
    @Throws(CancellationException::class, NFErrorException::class)
    suspend fun deleteEmail(emailId: String): ScheduledEmailResult
    /**
     * Returns the file content as a byte array rather than a parsed model.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun downloadEmlFile(emailId: String): ByteArray
    @Throws(CancellationException::class, NFErrorException::class)
    suspend fun getEmailStatusCounts(): EmailStatusCounts
}
