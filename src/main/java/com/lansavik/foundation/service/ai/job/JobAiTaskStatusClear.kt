/*
 * Clears the status of one AI-extracted task or event for a message by sending a JSON PATCH
 * through the service's patchStatusExtraction call. The item type picks the request body: task ids
 * go out as task_id and event ids as event_id, each with message_id and sk. The call returns the
 * parsed extraction, or null when the body reports code 404.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.NFDebug
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiExtractionItemId
import com.lansavik.foundation.model.ai.AiExtractionResponse
import com.lansavik.foundation.model.ai.AiExtractionType
import com.lansavik.foundation.service.base.job.throwError
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import io.ktor.utils.io.core.toByteArray
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class JobAiTaskStatusClear(serviceUrl: String, outputLanguage: String, logger: Logger, appInfo: AppInfo) :
    Job<AiExtractionItemId, AiExtractionResponse?>(serviceUrl, logger, appInfo, outputLanguage) {
    /**
     * This is the task body. sk has no default value, so the default Json encoder writes it even
     * when null, as "sk": null.
     */
    @Serializable
    private data class TaskRequest(
        @SerialName("message_id") val messageId: String,
        @SerialName("task_id") val id: Long,
        @SerialName("sk") val sk: String?,
    ) {
        fun toJson(): String = Json.encodeToString(this)
    }

    @Serializable
    private data class EventRequest(
        @SerialName("message_id") val messageId: String,
        @SerialName("event_id") val id: Long,
        @SerialName("sk") val sk: String?,
    ) {
        fun toJson(): String = Json.encodeToString(this)
    }

    override suspend fun executeInternal(credential: ServiceCredential, params: AiExtractionItemId): AiExtractionResponse? {
        // Create the API client
        val service = createService(credential)

        // Info items have no clear request here, so that branch goes to NFDebug.shouldNotBeHere()
        // instead of building a body.
        val json = when (params.type) {
            AiExtractionType.Info -> NFDebug.shouldNotBeHere()
            AiExtractionType.Task -> TaskRequest(
                messageId = params.messageId,
                id = params.id,
                sk = params.sk,
            ).toJson()
            AiExtractionType.Event -> EventRequest(
                messageId = params.messageId,
                id = params.id,
                sk = params.sk,
            ).toJson()
        }
        val jsonPayload = ByteArrayContent(json.toByteArray(), ContentType.Application.Json)

        val response = service.patchStatusExtraction(outgoingContent = jsonPayload)
        if (response.isSuccessful) {
            // A successful HTTP response with no body is an IOException error. A body whose code
            // is not 404 and that has no responseData is a NoDataError.
            val responseBody = response.body() ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            // A 404 code means there is no task to clear
            if (responseBody.code == 404) return null
            return responseBody.responseData
                    ?: throw ServiceErrorException(ServiceError.NoDataError, response.toString())
        }
        // Unsuccessful responses end here. throwError must have type Nothing, because this
        // block-bodied function returns no value on this path.
        response.throwError()
    }
}
