/*
 * Sends an IMAP ingest retry to the service, serialized as JSON bytes, and maps the reply's status
 * to a Boolean. Unlike the Gmail retry, two statuses count as success here: "success" and
 * "skipped". Any other status is logged and gives false. A successful HTTP response with no body
 * raises ServiceErrorException, and an unsuccessful one goes to throwError, which never returns.
 */
package com.lansavik.foundation.service.vault.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.vault.IngestImapRetry
import com.lansavik.foundation.service.base.job.throwError

import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import io.ktor.utils.io.core.toByteArray

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class JobIngestImapRetry(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String
) : Job<IngestImapRetry, Boolean>(serviceUrl, logger, appInfo, outputLanguage) {

    override suspend fun executeInternal(credential: ServiceCredential, params: IngestImapRetry): Boolean {
        val service = createService(credential)

        val data = Json.encodeToString(params).toByteArray()
        val response = service.ingestImapRetry(ByteArrayContent(data, ContentType.Application.Json))

        if (response.isSuccessful) {
            response.body()?.run {
                // The two matching branches only log and then fall through to the shared return
                // true after the when; only the else branch returns false early.
                when {
                    this.status.equals("success", ignoreCase = true) -> {
                        logger.i { "LLM - Success ingest imap restore. message:${this.message}, id:${this.ingestId}" }
                    }
                    // For example, a status of "Skipped" matches here regardless of case, is
                    // logged as a skipped success, and the method still returns true.
                    this.status.equals("skipped", ignoreCase = true) -> {
                        logger.i { "LLM - Success(skipped) ingest imap restore. message:${this.message}, id:${this.ingestId}" }
                    }
                    else -> {
                        logger.i { "LLM - Error ingest imap restore processing ${this.status}, message : ${this.message}" }
                        return false
                    }
                }

                return true
            }

            // Reached only when the HTTP call succeeded but body() gave null, so the run block was
            // skipped.
            throw ServiceErrorException(ServiceError.IOException, response.toString())
        }

        response.throwError()
    }
}
