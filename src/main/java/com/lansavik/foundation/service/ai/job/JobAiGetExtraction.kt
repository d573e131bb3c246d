/*
 * Fetches the extraction stored for one message id, times the network call, and maps the body code
 * into a three-way result. The result is null when no extraction exists (404), (true, null) while
 * it is processing (900), and (false, data) once it is ready. An LLM failure (500), a missing body
 * and a successful reply without data each raise ServiceErrorException. A failed HTTP response
 * goes to throwError.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiExtractionResponse
import com.lansavik.foundation.service.ai.api.AiIntelligenceApi
import com.lansavik.foundation.service.base.job.throwError

import kotlin.time.TimeSource

internal class JobAiGetExtraction(
    serviceUrl: String,
    outputLanguage: String,
    logger: Logger,
    appInfo: AppInfo,
) : Job<JobAiGetExtraction.Param, Pair<Boolean, AiExtractionResponse?>?>(
    serviceUrl = serviceUrl,
    logger = logger,
    appInfo = appInfo,
    outputLanguage = outputLanguage,
) {
    data class Param(val messageId: String)

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param,
    ): Pair<Boolean, AiExtractionResponse?>? {
        val service = createService(credential = credential)
        /**
         * The mark is taken after createService, so the elapsed time covers only the getExtraction
         * request, not client creation. It is logged at verbose level and repeated in the 900 and
         * 500 logs.
         */
        val measureTime = TimeSource.Monotonic.markNow()
        val response = service.getExtraction(params.messageId)
        val elapsed = measureTime.elapsedNow()
        logger.v { "extraction - GetExtraction - Time: $elapsed, MessageId = ${params.messageId}" }

        return if (response.isSuccessful) {
            val body = response.body()
            if (body == null) {
                throw ServiceErrorException(
                    error = ServiceError.IOException,
                    message = response.toString(),
                )
            } else {
                // 404 → no extraction; 900 → still processing; 500 → LLM failure.
                when (body.code) {
                    //code returned in the response body
                    404 -> null //no extraction found for this message id
                    // The true flag tells the caller to ask again later; the second element is
                    // always null on this path.
                    900 -> {
                        logger.i { "LLM - Extraction processing for message id ${params.messageId} (code : ${body.code}), measureTime = $elapsed" }
                        Pair(
                            true,
                            null
                        ) // Extraction is still being processed : no data is provided
                    }

                    // Logged at info level before throwing, so the elapsed time is recorded even
                    // though the exception itself carries only response.toString().
                    500 -> {
                        logger.i { "LLM - Error Extraction processing for message id ${params.messageId} (code : ${body.code}), measureTime = $elapsed" }
                        throw ServiceErrorException(
                            error = ServiceError.LLMError,
                            message = response.toString(),
                        )
                    }

                    else -> {
                        // Any code not listed above, such as 200, counts as finished. An absent
                        // responseData in that case is an error, not the "none found" null.
                        val result = body.responseData
                        if (result != null) {
                            Pair(false, result)// Extraction provided
                        } else {
                            // Successful response without data, return a NoDataError
                            throw ServiceErrorException(
                                error = ServiceError.NoDataError,
                                message = response.toString(),
                            )
                        }
                    }
                }
            }
        } else {
            // throwError does not return, so this else branch has type Nothing and the
            // if-expression still yields the pair type.
            throwError(response)
        }
    }

}
