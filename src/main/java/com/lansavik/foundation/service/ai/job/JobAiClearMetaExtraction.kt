/*
 * Asks the AI service to clear a message's metadata extraction and returns the extraction result
 * it sends back. executeInternal builds a service from the credential, serializes a Request with
 * the message id and is_reset set to true, and sends it as JSON. A successful response whose body
 * code is 404 or 500 yields null. A missing body or missing data raises ServiceErrorException, and
 * unsuccessful responses go to throwError.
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

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class JobAiClearMetaExtraction(serviceUrl: String,
                               outputLanguage: String,
                               logger: Logger,
                               appInfo: AppInfo)
    : Job<JobAiClearMetaExtraction.Param, AiExtractionResponse?>(serviceUrl, logger, appInfo, outputLanguage) {

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): AiExtractionResponse? {

        val service = createService(credential)

        val request = Request(params.messageId, true)

        val requestBody = ByteArrayContent(Json.encodeToString(Request.serializer(), request).toByteArray(), ContentType.Application.Json)

        val response = service.clearMetaExtraction(requestBody)

        if (response.isSuccessful) {
            // The lambda throws ServiceErrorException itself, so checkNotNull's own exception is
            // never raised.
            val body = checkNotNull(response.body()) {
                throw ServiceErrorException(ServiceError.IOException, response.toString())
            }

            // These codes come inside a successful HTTP response and become null, not an error.
            if (body.code == 404) {
                return null
            }

            if (body.code == 500) {
                return null
            }

            return checkNotNull(body.responseData) {
                throw ServiceErrorException(ServiceError.NoDataError, response.toString())
            }

        } else {
            throwError(response)
        }

    }

    data class Param(
        val messageId: String,
    )

    /**
     * SerialName maps the fields to the snake_case JSON keys message_id and is_reset.
     */
    @Serializable
    private data class Request(
        @SerialName("message_id") val messageId: String,
        @SerialName("is_reset") val isReset: Boolean,
    )
}
