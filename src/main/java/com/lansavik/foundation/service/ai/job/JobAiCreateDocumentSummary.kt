/*
 * Posts a document's uuid, update time, title and body as JSON to the summary endpoint, then turns
 * the body code into a result pair. The pair is (true, null) while the summary is being processed
 * and (false, data) once it is done. Transport, HTTP and LLM failures end in an exception instead
 * of a pair.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiDocumentSummaryResponse
import com.lansavik.foundation.service.base.job.throwError
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Asks the LLM to summarize a document (POST document/summary).
 * Returns (true, null) while the summary is still being processed.
 */
class JobAiCreateDocumentSummary(
    endpoint: String,
    outputLanguage: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<JobAiCreateDocumentSummary.Param, Pair<Boolean, AiDocumentSummaryResponse?>>(endpoint, logger, appInfo, outputLanguage) {

    /**
     * Serialized under the SerialName keys, so updatedAt is sent as document_updated_at. A null
     * title or body is written as JSON null by the default Json instance.
     */
    @Serializable
    data class Param(
        @SerialName("uuid") val uuid: String,
        @SerialName("document_updated_at") val updatedAt: Long,
        @SerialName("title") val title: String?,
        @SerialName("body") val body: String?
    )

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): Pair<Boolean, AiDocumentSummaryResponse?> {
        val service = createService(credential)
        val data = Json.encodeToString(Param.serializer(), params).toByteArray()
        val result = service.createDocumentSummary(ByteArrayContent(data, ContentType.Application.Json))

        /**
         * throwError does not return, so the lines below only ever see successful HTTP responses.
         * A missing body on such a response is then reported as an IOException.
         */
        if (!result.isSuccessful) throwError(result)
        val response = result.body() ?: throw ServiceErrorException(ServiceError.IOException, result.toString())
        /**
         * Unlike the get jobs, there is no 404 branch and no null check on the data here. Any code
         * other than 900 or 500 returns responseData exactly as received.
         */
        return when (response.code) {
            900 -> {
                logger.i("LLM - CreateDocumentSummary processing for uuid : ${params.uuid}")
                Pair(true, null)
            }
            500 -> throw ServiceErrorException(ServiceError.LLMError, result.toString())
            else -> Pair(false, response.responseData)
        }
    }
}
