/*
 * Sends a Gmail ingest retry to the service and turns its reply into a Boolean. The params are
 * serialized to JSON bytes and posted through the service created from the credential. A "success"
 * status gives true and any other status gives false. A successful HTTP response with no body
 * raises ServiceErrorException, and an unsuccessful one is handed to throwError.
 */
package com.lansavik.foundation.service.vault.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.vault.IngestGmailRetry
import com.lansavik.foundation.service.base.job.throwError

import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import io.ktor.utils.io.core.toByteArray

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class JobIngestGmailRetry(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String
) : Job<IngestGmailRetry, Boolean>(serviceUrl, logger, appInfo, outputLanguage) {

    override suspend fun executeInternal(credential: ServiceCredential, params: IngestGmailRetry): Boolean {
        val service = createService(credential)

        val data = Json.encodeToString(params).toByteArray()
        val response = service.ingestGmailRetry(ByteArrayContent(data, ContentType.Application.Json))

        if (response.isSuccessful) {
            response.body()?.run {
                // The status check ignores case, so "SUCCESS" or "Success" also returns true; any
                // other status, including an empty one, returns false.
                if (this.status.equals("success", ignoreCase = true)) {
                    logger.i { "LLM - Success ingest gmail retry. message:${this.message}, id:${this.ingestId}" }
                    return true
                } else {
                    logger.i { "LLM - Error ingest gmail retry processing ${this.status}, message : ${this.message}" }
                    return false
                }
            }

            // Reached only when the HTTP call succeeded but body() gave null, because the run
            // block is skipped and neither of its returns happens.
            throw ServiceErrorException(ServiceError.IOException, response.toString())
        }

        // No return follows this call in a block-bodied function returning Boolean, so throwError
        // must return Nothing and always throw.
        response.throwError()
    }
}
