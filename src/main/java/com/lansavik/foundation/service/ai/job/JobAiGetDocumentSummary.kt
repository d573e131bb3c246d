package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiDocumentSummaryResponse
import com.lansavik.foundation.service.base.job.throwError
import io.ktor.http.HttpStatusCode

/**
 * Job implementation for retrieving LLM-generated document analysis.
 *
 * Features:
 * - UUID-based document summary retrieval
 * - Reporting of documents whose analysis is still in progress
 * - Graceful handling of missing analysis results
 */
class JobAiGetDocumentSummary(
    serviceUrl: String,
    outputLanguage: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<JobAiGetDocumentSummary.Param, Pair<Boolean, AiDocumentSummaryResponse?>?>(serviceUrl, logger, appInfo, outputLanguage) {

    /**
     * Request parameters for the document summary retrieval.
     *
     * @property uuid The UUID of the document to retrieve the summary for
     */
    data class Param(
        val uuid: String
    )


    /**
     * Implements the core logic for document summary retrieval.
     * This method executes the documentSummary API call and processes the response,
     * handling different scenarios including completed analysis, processing status,
     * and missing results.
     *
     * @param credential The service credential for authentication and authorization
     * @param params The document UUID to retrieve summary for
     * @return Pair containing processing status and optional document analysis, or null if none was found
     * @throws ServiceErrorException for various error conditions (no data, API errors)
     */
    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): Pair<Boolean, AiDocumentSummaryResponse?>? {
        val service = createService(credential)

        // ausführen
        val result = service.getDocumentSummary(params.uuid)

        // Antwort bearbeiten
        return if (result.isSuccessful) {
            val response =
                result.body() ?: throw ServiceErrorException(ServiceError.IOException, result.toString())
            when (response.code) {
                // 404 means there is no summary for this document
                HttpStatusCode.NotFound.value -> null //no summary found for this uuid
                // Analysis is still being processed
                900 -> {
                    logger.i("LLM - GetDocumentSummary processing for uuid : ${params.uuid} (code : ${response.code})")
                    Pair(true, null) // Summary is still being processed : no data is provided
                }

                else -> {
                    val responseData =
                        response.responseData ?: throw ServiceErrorException(ServiceError.NoDataError, result.toString())
                    Pair(false, responseData)
                }
            }
        } else {
            throw result.throwError()
        }
    }
}
