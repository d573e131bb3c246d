/*
 * Sends an IngestData payload as a JSON body through the service built from the caller's
 * credential and maps the reply to a Boolean: true for a "success" status, false for any other
 * status, and an error path for a missing body or an unsuccessful response.
 */
package com.lansavik.foundation.service.vault.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.vault.IngestData
import com.lansavik.foundation.service.base.job.throwError
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.json.Json

class JobIngestData(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String
) : Job<IngestData, Boolean>(serviceUrl, logger, appInfo, outputLanguage) {
    override suspend fun executeInternal(credential: ServiceCredential, params: IngestData): Boolean {
        val service = createService(credential)

        // Serializes params to a JSON string, then to UTF-8 bytes, wrapped as application/json
        // content.
        val content = Json.encodeToString(IngestData.serializer(), params)
            .toByteArray()
            .let {
                ByteArrayContent(it, ContentType.Application.Json)
            }
        val response = service.ingestData(content)
        if (response.isSuccessful) {
            // A successful response with no body is treated as an IOException-type service error,
            // carrying the response's text.
            val body = response.body() ?: throw ServiceErrorException(ServiceError.IOException, "$response")
            // The match ignores case, so "SUCCESS" also counts; any other status returns false
            // without throwing.
            if (body.status.equals("success", true)) {
                logger.i("LLM - Success ingest data. message:${body.message}")
                return true
            } else {
                logger.i("LLM - Error ingest imap data processing ${body.status}, message : ${body.message}")
                return false
            }
        }
        // Reached only when the response is not successful.
        response.throwError()
    }
}
