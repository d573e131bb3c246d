/*
 * Sends a search query to the AI service and returns its reformatted prompt, or null.
 * executeInternal builds the service from the credential, posts Param as JSON, then reads the
 * body's code: 900 gives null, 500 logs and throws, and any other code returns the response data.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiSearchReformatPrompt
import com.lansavik.foundation.service.base.job.throwError

import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import io.ktor.utils.io.core.toByteArray

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class JobAiSearchReformatting(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String,
) : Job<JobAiSearchReformatting.Param, AiSearchReformatPrompt?>(serviceUrl, logger, appInfo, outputLanguage) {

    @Serializable
    data class Param(
        @SerialName("search_query") val query: String,
    )

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): AiSearchReformatPrompt? {
        val service = createService(credential)
        /**
         * The query is written under the key search_query, so query "red shoes" becomes
         * {"search_query":"red shoes"}.
         */
        val data = Json.encodeToString(Param.serializer(), params)
        val content = ByteArrayContent(data.toByteArray(), ContentType.Application.Json)
        val response = service.createSearchReformatting(content)
        if (response.isSuccessful) {
            // A successful response with no body is reported as an IOException error.
            val body = response.body() ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            // Code 900 is not an error here: the caller gets null instead of a prompt.
            if (body.code == 900) {
                return null
            }
            if (body.code == 500) {
                logger.i { "LLM - Error search reformatting processing" }
                throw ServiceErrorException(ServiceError.LLMError, response.toString())
            }
            return body.responseData
        }
        /**
         * Responses that are not successful are passed to throwError.
         */
        throwError(response)
    }
}
