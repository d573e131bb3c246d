/*
 * Runs each scheduled-email operation by building a new job object from the endpoint, logger and
 * app info, then executing it with the stored credential. Only the constructor values are shared
 * between calls, so calls need no set order. Create, update and delete turn errors into a
 * ScheduledEmailResult with a status instead of throwing. List, get, download and counts return
 * the job's value directly and throw any failure as a ServiceErrorException. Every method rethrows
 * CancellationException before the generic Exception catch, so coroutine cancellation still
 * reaches the caller.
 */
package com.lansavik.foundation.service.schedulesend.manager

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.schedulesend.CreateScheduledEmailRequest
import com.lansavik.foundation.model.schedulesend.EmailStatusCounts
import com.lansavik.foundation.model.schedulesend.ScheduledEmail
import com.lansavik.foundation.model.schedulesend.ScheduledEmailListQuery
import com.lansavik.foundation.model.schedulesend.ScheduledEmailListResult
import com.lansavik.foundation.model.schedulesend.ScheduledEmailOperationStatus
import com.lansavik.foundation.model.schedulesend.ScheduledEmailResult
import com.lansavik.foundation.model.schedulesend.UpdateScheduledEmailRequest
import com.lansavik.foundation.service.schedulesend.job.JobCreateEmail
import com.lansavik.foundation.service.schedulesend.job.JobDeleteEmail
import com.lansavik.foundation.service.schedulesend.job.JobDownloadEmlFile
import com.lansavik.foundation.service.schedulesend.job.JobGetEmail
import com.lansavik.foundation.service.schedulesend.job.JobGetEmailList
import com.lansavik.foundation.service.schedulesend.job.JobGetEmailStatusCounts
import com.lansavik.foundation.service.schedulesend.job.JobUpdateEmail
import kotlin.coroutines.cancellation.CancellationException

/**
 * Implementation of [ScheduledEmailManager]
 */
internal class ScheduledEmailManagerImpl(
    private val endpoint: String,
    private val logger: Logger,
    private val appInfo: AppInfo,
    private val credential: ServiceCredential
) : ScheduledEmailManager {

    /**
     * Returns SUCCESS with the created email, or a status-coded result carrying the failure
     * message; only cancellation escapes as an exception.
     */
    override suspend fun createEmail(request: CreateScheduledEmailRequest): ScheduledEmailResult {
        return try {
            val job = JobCreateEmail(endpoint, logger, appInfo)
            val result = job.execute(credential, request)
            // The logged id comes from the server's returned email, not from the request.
            logger.i { "Scheduled email created successfully (id: ${result.id})" }
            ScheduledEmailResult(
                status = ScheduledEmailOperationStatus.SUCCESS,
                email = result
            )
        } catch (e: ServiceErrorException) {
            logger.w { "Scheduled email creation failed: ${e.message}" }
            // Maps the service error to a status: NotFound becomes NOT_FOUND, PermissionDenied
            // becomes PERMISSION_DENIED, and any other ServiceError value becomes FAILED.
            val status = when (e.error) {
                ServiceError.NotFound -> ScheduledEmailOperationStatus.NOT_FOUND
                ServiceError.PermissionDenied -> ScheduledEmailOperationStatus.PERMISSION_DENIED
                else -> ScheduledEmailOperationStatus.FAILED
            }
            ScheduledEmailResult(
                status = status,
                email = null,
                errorMessage = e.message
            )
        } catch (e: CancellationException) {
            // This clause must come before the generic Exception catch. CancellationException is
            // itself an Exception, so without it a cancelled coroutine would be reported as a
            // FAILED result and cancellation would not propagate.
            throw e
        } catch (e: Exception) {
            // Any non-service exception always yields FAILED. The error message may be null if the
            // exception had none.
            logger.w { "Scheduled email creation failed: ${e.message}" }
            ScheduledEmailResult(
                status = ScheduledEmailOperationStatus.FAILED,
                email = null,
                errorMessage = e.message
            )
        }
    }

    /**
     * Returns the job's list result unchanged. Unlike the mutation methods, failures are thrown
     * rather than encoded in a status.
     */
    override suspend fun getEmailList(query: ScheduledEmailListQuery): ScheduledEmailListResult {
        return try {
            val job = JobGetEmailList(endpoint, logger, appInfo)
            job.execute(credential, query)
        } catch (e: ServiceErrorException) {
            logger.w { "Scheduled email list retrieval failed: ${e.message}" }
            // Rethrown as is, so the caller still sees the original ServiceError.
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.w { "Scheduled email list retrieval failed: ${e.message}" }
            // Wraps any other exception, so callers only need to catch ServiceErrorException (and
            // cancellation) from this method.
            throw ServiceErrorException(cause = e)
        }
    }

    /**
     * Follows the same throwing pattern as getEmailList, with the id added to log messages for
     * tracing.
     */
    override suspend fun getEmail(emailId: String): ScheduledEmail {
        return try {
            val job = JobGetEmail(endpoint, logger, appInfo)
            job.execute(credential, emailId)
        } catch (e: ServiceErrorException) {
            logger.w { "Scheduled email retrieval failed for id $emailId: ${e.message}" }
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.w { "Scheduled email retrieval failed for id $emailId: ${e.message}" }
            throw ServiceErrorException(cause = e)
        }
    }

    override suspend fun updateEmail(
        emailId: String,
        request: UpdateScheduledEmailRequest
    ): ScheduledEmailResult {
        return try {
            val job = JobUpdateEmail(endpoint, logger, appInfo)
            // The job takes a single input, so the id and request are passed as a Pair.
            val result = job.execute(credential, emailId to request)
            // Logs the requested id rather than an id read from the returned email.
            logger.i { "Scheduled email updated successfully (id: $emailId)" }
            ScheduledEmailResult(
                status = ScheduledEmailOperationStatus.SUCCESS,
                email = result
            )
        } catch (e: ServiceErrorException) {
            logger.w { "Scheduled email update failed for id $emailId: ${e.message}" }
            // Uses the same status mapping as createEmail; a missing id surfaces as NOT_FOUND, not
            // as an exception.
            val status = when (e.error) {
                ServiceError.NotFound -> ScheduledEmailOperationStatus.NOT_FOUND
                ServiceError.PermissionDenied -> ScheduledEmailOperationStatus.PERMISSION_DENIED
                else -> ScheduledEmailOperationStatus.FAILED
            }
            ScheduledEmailResult(
                status = status,
                email = null,
                errorMessage = e.message
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.w { "Scheduled email update failed for id $emailId: ${e.message}" }
            ScheduledEmailResult(
                status = ScheduledEmailOperationStatus.FAILED,
                email = null,
                errorMessage = e.message
            )
        }
    }

    /**
     * A successful result carries only a status, with no email. Failures carry only a status and
     * an error message.
     */
    override suspend fun deleteEmail(emailId: String): ScheduledEmailResult {
        return try {
            val job = JobDeleteEmail(endpoint, logger, appInfo)
            // Any value the delete job returns is discarded; reaching the next line without an
            // exception is what counts as success.
            job.execute(credential, emailId)
            logger.i { "Scheduled email deleted successfully (id: $emailId)" }
            ScheduledEmailResult(
                status = ScheduledEmailOperationStatus.SUCCESS
            )
        } catch (e: ServiceErrorException) {
            logger.w { "Scheduled email deletion failed for id $emailId: ${e.message}" }
            // Uses the same mapping as the other mutations: NotFound, then PermissionDenied, then
            // FAILED for anything else.
            val status = when (e.error) {
                ServiceError.NotFound -> ScheduledEmailOperationStatus.NOT_FOUND
                ServiceError.PermissionDenied -> ScheduledEmailOperationStatus.PERMISSION_DENIED
                else -> ScheduledEmailOperationStatus.FAILED
            }
            ScheduledEmailResult(
                status = status,
                errorMessage = e.message
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.w { "Scheduled email deletion failed for id $emailId: ${e.message}" }
            ScheduledEmailResult(
                status = ScheduledEmailOperationStatus.FAILED,
                errorMessage = e.message
            )
        }
    }

    /**
     * Returns the raw bytes produced by the job; no size or content checks are made here.
     */
    override suspend fun downloadEmlFile(emailId: String): ByteArray {
        return try {
            val job = JobDownloadEmlFile(endpoint, logger, appInfo)
            job.execute(credential, emailId)
        } catch (e: ServiceErrorException) {
            logger.w { "EML file download failed for id $emailId: ${e.message}" }
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.w { "EML file download failed for id $emailId: ${e.message}" }
            // Non-service failures during the download are wrapped so that callers see a single
            // exception type.
            throw ServiceErrorException(cause = e)
        }
    }

    /**
     * Returns the job's counts directly and throws on failure, like the other read methods.
     */
    override suspend fun getEmailStatusCounts(): EmailStatusCounts {
        return try {
            val job = JobGetEmailStatusCounts(endpoint, logger, appInfo)
            // Unit is passed because this job needs no input beyond the credential.
            job.execute(credential, Unit)
        } catch (e: ServiceErrorException) {
            logger.w { "Email status counts retrieval failed: ${e.message}" }
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.w { "Email status counts retrieval failed: ${e.message}" }
            throw ServiceErrorException(cause = e)
        }
    }
}
