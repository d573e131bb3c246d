/*
 * Fetches summaries for several messages in one service call and turns the per-item JSON results
 * into identifier/summary pairs. executeInternal builds a service from the credential and times
 * the call. It then branches on the code inside the response body: 404 yields an empty list, 500
 * raises an LLM error, and any other code parses the results array. Each item is read on its own,
 * so a malformed or failed item is logged and skipped without failing the batch, while an
 * unsuccessful HTTP response becomes the exception from throwError.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiEmailSummary
import com.lansavik.foundation.service.base.job.throwError
import io.ktor.http.HttpStatusCode
import kotlin.time.measureTimedValue
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Job implementation for bulk retrieval of LLM-generated email summaries.
 *
 * Capabilities:
 * - Bulk summary retrieval for multiple messages
 * - Batch LLM summary processing with per-item status reporting
 */
class JobAiGetBatchSummary(
    serviceUrl: String,
    outputLanguage: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<List<String>, List<Pair<String, AiEmailSummary>>>(serviceUrl, logger, appInfo, outputLanguage) {

    /**
     * Implements the core logic for batch LLM summary retrieval.
     * This method executes the batch API call and processes the response, handling
     * the per-item result states returned by the service.
     *
     * @param credential The service credential for authentication and authorization
     * @param params List of unique identifiers for the messages to retrieve summaries for
     * @return List of pairs containing unique identifiers and LLM summaries
     * @throws ServiceErrorException for various error conditions (no data, API errors)
     */
    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: List<String>
    ): List<Pair<String, AiEmailSummary>> {
        val service = createService(credential)

        // measureTimedValue returns both the call result and its elapsed Duration; the duration is
        // only used in log lines.
        val (result, measureTime) = measureTimedValue {
            // All identifiers travel as one space-separated string, for example ["a1", "b2"]
            // becomes "a1 b2".
            service.getBatchSummary(params.joinToString(" "))
        }

        return if (result.isSuccessful) {
            // A successful HTTP status with no body is reported as an IOException service error.
            val response = result.body() ?: throw ServiceErrorException(ServiceError.IOException, result.toString())
            // This code comes from the response body and is checked separately from the HTTP
            // status tested above.
            when (response.code) {
                HttpStatusCode.NotFound.value -> {
                    logger.i("LLM - No batch summaries found, measureTime = $measureTime, params = [$params]")
                    emptyList()
                }

                HttpStatusCode.InternalServerError.value -> {
                    logger.i("LLM - Error in batch summary processing (code : ${response.code}), measureTime = $measureTime, params = [$params]")
                    throw ServiceErrorException(ServiceError.LLMError, result.toString())
                }

                else -> {
                    // A missing responseData or results field is a NoDataError, but an empty
                    // results array is not and yields an empty list.
                    val responseArray = response.responseData?.results ?: throw ServiceErrorException(ServiceError.NoDataError, result.toString())
                    val summaries = mutableListOf<Pair<String, AiEmailSummary>>()

                    // Output order follows the results array, and only "success" items with
                    // parseable data are kept.
                    responseArray.forEach { item ->
                        try {
                            val itemObject = item.jsonObject
                            // Items without message_id are still kept under "unknown", so several
                            // summaries can share that key.
                            val messageId = itemObject["message_id"]?.jsonPrimitive?.content ?: "unknown"
                            val status = itemObject["status"]?.jsonPrimitive?.content ?: "unknown"

                            when (status) {
                                "success" -> {
                                    try {
                                        val dataObject = itemObject["data"]
                                        if (dataObject != null) {
                                            val summary = AiEmailSummary.create(dataObject.toString())
                                            // A null from create drops the item without any log
                                            // entry, unlike the missing-data and exception cases.
                                            if (summary != null) {
                                                summaries.add(messageId to summary)
                                            }
                                        } else {
                                            logger.w("LLM [summary]- No data field in successful batch item for message $messageId")
                                        }
                                    } catch (e: Exception) {
                                        logger.w("LLM [summary] - Failed to parse summary data for message $messageId: ${e.message}")
                                    }
                                }
                                "error" -> {
                                    // Error items are only logged, at verbose level, and
                                    // contribute nothing to the result; a missing type or message
                                    // falls back to placeholder text.
                                    val errorDetails = itemObject["error"]?.jsonObject

                                    val errorType = errorDetails?.get("type")?.jsonPrimitive?.content ?: "unknown"
                                    val errorMessage = errorDetails?.get("message")?.jsonPrimitive?.content ?: "unknown error"

                                    logger.v("LLM [summary] - Batch item error for message $messageId: $errorType - $errorMessage")
                                }
                                else -> {
                                    logger.w("LLM [summary] - Unknown status '$status' for message $messageId")
                                }
                            }
                        } catch (e: Exception) {
                            // This catches failures in reading the item itself, such as an element
                            // that is not a JSON object or a field that is not a primitive.
                            logger.w("LLM - Error processing batch item: ${e.message}, params = [$params]")
                        }
                    }

                    // Compares kept summaries with returned items, for example 3 summaries out of
                    // 5 items when two were errors.
                    logger.v("LLM - Batch summary retrieved ${summaries.size} summaries out of ${responseArray.size} requested, measureTime = $measureTime")
                    summaries
                }
            }
        } else {
            throw result.throwError()
        }
    }
}
