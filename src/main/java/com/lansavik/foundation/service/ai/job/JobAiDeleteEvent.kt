/*
 * Marks an extracted event as ignored through the extraction service and returns the service's
 * reply data. executeInternal serializes a Request to JSON bytes and sends it through the service
 * built from the credential. A failed call, a missing body or missing responseData each end in an
 * error, while a body code of 404 returns null.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiExtractionResponse
import com.lansavik.foundation.service.base.job.throwError

import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import io.ktor.utils.io.core.toByteArray

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class JobAiDeleteEvent(
    serviceUrl: String,
    outputLanguage: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<JobAiDeleteEvent.Param, AiExtractionResponse?>(serviceUrl, logger, appInfo, outputLanguage) {
    /**
     * Each value is copied unchanged into Request; sk may be null.
     */
    data class Param(
        val messageId: String,
        val id: Long,
        val sk: String?
    )

    /**
     * SerialName sets the JSON keys, so status is sent as event_status.
     */
    @Serializable
    private data class Request(
        @SerialName("message_id") val messageId: String,
        @SerialName("event_status") val status: String,
        @SerialName("event_id") val id: Long,
        @SerialName("sk") val sk: String?,
    )

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): AiExtractionResponse? {
        val service = createService(credential)

        // Deleting an event is done by marking it as ignored
        val request = Request(
            messageId = params.messageId,
            status = "Ignore",
            id = params.id,
            sk = params.sk
        )
        /**
         * Encoded with the explicit serializer and sent as raw bytes labelled as JSON.
         */
        val data = Json.encodeToString(Request.serializer(), request).toByteArray()
        val response = service.updateExtractionEventStatus(ByteArrayContent(data, ContentType.Application.Json))
        if (!response.isSuccessful) {
            return throwError(response)
        } else {
            val body = response.body()
            if (body == null) {
                throw ServiceErrorException(ServiceError.IOException, response.toString())
            }
            // A 404 code inside a successful HTTP reply returns null rather than throwing.
            if (body.code == 404) {
                return null
            }
            // A body with null responseData raises NoDataError.
            return body.responseData
                ?: throw ServiceErrorException(ServiceError.NoDataError, response.toString())
        }
    }
}
