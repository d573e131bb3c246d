/*
 * Fetches AI extractions for several messages in one request and returns each one paired with its
 * message id. The job joins the ids with spaces, calls the batch endpoint once and times that call
 * for the logs. A failed HTTP response goes to throwError. A successful one is checked for a
 * missing body, then for inner codes 404 (empty result) and 500 (error), and then each result item
 * is parsed on its own, so one bad item is dropped without failing the others.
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
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Results follow the order of the response's results array, not the order of the input ids.
 */
class JobAiGetBatchExtraction(
    serviceUrl: String, outputLanguage: String, logger: Logger, appInfo: AppInfo
) : Job<List<String>, List<Pair<String, AiExtractionResponse>>>(
    serviceUrl, logger, appInfo, outputLanguage
) {
    override suspend fun executeInternal(credential: ServiceCredential, params: List<String>): List<Pair<String, AiExtractionResponse>> {
        val service: AiIntelligenceApi = createService(credential)

        // The measured time covers only the network call, not the parsing below.
        val time = TimeSource.Monotonic.markNow()
        // The endpoint takes one string, so ["a", "b"] is sent as "a b".
        val emailIds = params.joinToString(" ")
        val response = service.getBatchExtraction(emailIds)
        val measureTime = time.elapsedNow()

        if (response.isSuccessful) {
            val data = response.body()

            // A success status with no body is treated as an I/O error.
            if (data == null) {
                throw ServiceErrorException(ServiceError.IOException, response.toString())
            }

            // This code comes from inside the body, so an HTTP success can still mean nothing was
            // found or processing failed.
            if (data.code == 404) {
                logger.i { "LLM - No batch extractions found, measureTime = $measureTime, params = [$params]" }
                return emptyList()
            } else if (data.code == 500) {
                logger.i { "LLM - Error in batch extractions processing (code : ${data.code}), measureTime = $measureTime, params = [$params]" }
                throw ServiceErrorException(ServiceError.LLMError, response.toString())
            }

            val batchData = data.responseData
            val resultsArray = batchData?.results

            // A missing results array is a no-data error, while an empty array simply yields an
            // empty list.
            if (resultsArray != null) {
                val extractions = resultsArray.mapNotNull { result ->
                    try {
                        val obj = result.jsonObject
                        // Items without an id fall back to "unknown", so several such items can
                        // share that key in the output.
                        val messageId = obj["message_id"]?.jsonPrimitive?.content ?: "unknown"
                        val status = obj["status"]?.jsonPrimitive?.content ?: "unknown"

                        when (status) {
                            "success" -> {
                                try {
                                    val dataField = obj["data"]
                                    if (dataField != null) {
                                        // The data element is turned back into JSON text for
                                        // create, and if create returns null the item is dropped
                                        // without a log.
                                        val extraction = AiExtractionResponse.create(dataField.toString())
                                        if (extraction != null) {
                                            messageId to extraction
                                        } else null
                                    } else {
                                        logger.w { "LLM [extraction] - No data field in successful batch item for message $messageId" }
                                        null
                                    }
                                } catch (e: Exception) {
                                    logger.w { "LLM [extraction] - Failed to parse summary data for message $messageId: ${e.message}" }
                                    null
                                }
                            }
                            "error" -> {
                                // If the error field is not an object, jsonObject throws, and the
                                // outer catch logs the item and drops it.
                                val errorObj = obj["error"]?.jsonObject
                                val errorType = errorObj?.get("type")?.jsonPrimitive?.content ?: "unknown"
                                val errorMessage = errorObj?.get("message")?.jsonPrimitive?.content ?: "unknown error"
                                logger.v { "LLM [extraction] - Batch item error for message $messageId: $errorType - $errorMessage" }
                                null // Skip error items but log them
                            }
                            else -> {
                                logger.w { "LLM [extraction] - Unknown status '$status' for message $messageId" }
                                null
                            }
                        }
                    } catch (e: Exception) {
                        // This also catches items that are not JSON objects, or whose id or status
                        // is not a primitive.
                        logger.w { "LLM - Error processing batch item: ${e.message}, params = [$params]" }
                        null
                    }
                }

                // The count compares the items kept with all items the response returned.
                logger.v { "LLM - Batch summary retrieved ${extractions.size} summaries out of ${resultsArray.size} requested, measureTime = $measureTime" }
                return extractions
            } else {
                throw ServiceErrorException(ServiceError.NoDataError, response.toString())
            }
        } else {
            // Responses that are not successful are handed to the shared error mapper.
            throwError(response)
        }
    }
}
