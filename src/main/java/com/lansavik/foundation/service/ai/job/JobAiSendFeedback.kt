/*
 * Sends a boolean reaction, with an optional reason, about an AI result for one message to the AI
 * service and returns the server's feedback record. executeInternal builds the API client from the
 * credential, encodes Param as JSON, picks the endpoint by feedback type and maps the response: a
 * body code of 404 gives null, a missing body or missing data throws ServiceErrorException, and an
 * unsuccessful call goes to throwError.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiEmailFeedback
import com.lansavik.foundation.model.ai.FeedbackType
import com.lansavik.foundation.service.ai.api.AiIntelligenceApi
import com.lansavik.foundation.service.base.job.throwError

import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json

class JobAiSendFeedback(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String,
) : Job<JobAiSendFeedback.Param, AiEmailFeedback?>(serviceUrl, logger, appInfo, outputLanguage) {

    /**
     * Encoded as message_id, reaction and reason; with the default Json settings a reason left at
     * its null default is omitted.
     */
    @Serializable
    data class Param(
        @Transient val feedbackType: FeedbackType = FeedbackType.Summary,
        @SerialName("message_id") val messageId: String,
        @SerialName("reaction") val feedback: Boolean,
        @SerialName("reason") val reason: String? = null,
    )

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): AiEmailFeedback? {
        val api = createService(credential)
        val body = ByteArrayContent(
            bytes = Json.encodeToString(Param.serializer(), params).toByteArray(),
            contentType = ContentType.Application.Json,
        )

        // The feedback type is not serialized; it only selects the endpoint.
        val response = when (params.feedbackType) {
            FeedbackType.Summary -> api.sendSummaryFeedback(body)
            FeedbackType.Extraction -> api.sendExtractionFeedback(body)
            FeedbackType.Signature -> api.sendSignatureFeedback(body)
        }

        if (response.isSuccessful) {
            // This shadows the request body; an empty body on a successful call is reported as an
            // IOException.
            val body = response.body()
                ?: throw ServiceErrorException(ServiceError.IOException, "$response")
            // A 404 inside a successful reply means no record, so callers must handle null.
            if (body.code == 404) return null
            return body.responseData
                ?: throw ServiceErrorException(ServiceError.NoDataError, "$response")

        } else throwError(response)
    }
}
