/*
 * Sends a new status for an AI-extracted task or event to the extraction service and returns the
 * resulting extraction. executeInternal chooses a request shape from the item's type, serializes
 * it to JSON and passes it to patchStatusExtraction. The reply is then mapped: a body code of 404
 * gives null, a missing body or missing data throws ServiceErrorException, and an unsuccessful
 * HTTP response goes through throwError.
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
import com.lansavik.foundation.service.ai.api.AiIntelligenceApi
import com.lansavik.foundation.service.base.job.throwError
import de.jensklingenberg.ktorfit.Response
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class JobAiPatchExtraction(
    serviceUrl: String,
    outputLanguage: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<JobAiPatchExtraction.Param, AiExtractionResponse?>(
    serviceUrl, logger, appInfo,outputLanguage
) {
    /**
     * The status is sent unchanged, under task_status or event_status depending on the id's type.
     */
    data class Param(val id: AiExtractionItemId, val status: String)

    /**
     * Task and event bodies differ only in their JSON keys and in whether the id may be null.
     */
    @Serializable
    private data class TaskRequest(
        @SerialName("message_id") val messageId: String,
        @SerialName("task_status") val status: String,
        @SerialName("task_id") val id: Long?,
        @SerialName("sk") val sk: String?,
    ) {
        /**
         * With the default Json configuration, a null id or sk is written as an explicit null.
         */
        fun toJson() = Json.encodeToString(this)
    }
    @Serializable
    private data class EventRequest(
        @SerialName("message_id") val messageId: String,
        @SerialName("event_status") val status: String,
        @SerialName("event_id") val id: Long,
        @SerialName("sk") val sk: String?,
    ) {
        fun toJson() = Json.encodeToString(this)
    }


    override suspend fun executeInternal(credential: ServiceCredential, params: Param): AiExtractionResponse? {
        val service: AiIntelligenceApi = createService(credential)
        val json = when (params.id.type) {
            AiExtractionType.Task -> TaskRequest(params.id.messageId, params.status, params.id.id, params.id.sk ).toJson()
            AiExtractionType.Event -> EventRequest(params.id.messageId, params.status, params.id.id, params.id.sk).toJson()
            // Info items have no status patch, so this branch reaches NFDebug.shouldNotBeHere().
            AiExtractionType.Info -> NFDebug.shouldNotBeHere()
        }
        // The prebuilt JSON is sent as raw bytes with a JSON content type.
        val jsonContent = ByteArrayContent(json.toByteArray(), ContentType.Application.Json)
        val response = service.patchStatusExtraction(jsonContent)
        return if (response.isSuccessful) {
            val apiBase = response.body()
                ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            // A 404 code inside a successful HTTP reply means the item was not found, so it
            // returns null.
            if (apiBase.code == 404) null
            else apiBase.responseData
                ?: throw ServiceErrorException(ServiceError.NoDataError, response.toString())
        } else {
            response.throwError()
        }
    }

}
