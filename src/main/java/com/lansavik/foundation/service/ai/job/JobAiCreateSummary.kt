/*
 * Sends one email to the AI summary service and returns a pair of a flag and an optional summary.
 * executeInternal builds the API from the credential, serializes the request as Param JSON and
 * times the call. It then reads the reply's code: 900 gives (true, null), 500 throws an LLM error,
 * and any other code gives (false, responseData). A missing body throws an IO error, and an
 * unsuccessful HTTP response is handed to throwError.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiEmailRequest
import com.lansavik.foundation.model.ai.AiEmailSummary
import com.lansavik.foundation.service.ai.api.AiIntelligenceApi
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.model.ApiBase

import de.jensklingenberg.ktorfit.Response

import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent

import kotlin.time.measureTime

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * appInfo goes to the base class and is also kept as a field, while force is only used when
 * building the request body.
 */
class JobAiCreateSummary(
    serviceUrl: String,
    outputLanguage: String,
    logger: Logger,
    private val appInfo: AppInfo,
    private val force: Boolean
) : Job<AiEmailRequest, Pair<Boolean, AiEmailSummary?>>(serviceUrl, logger, appInfo, outputLanguage) {

    @Suppress("MaxLineLength")
    override suspend fun executeInternal(
        credential: ServiceCredential,
        params : AiEmailRequest
    ): Pair<Boolean, AiEmailSummary?> {
        val service: AiIntelligenceApi = createService(credential)
        // The constructor's force is passed to toMap, and the result is encoded with Param's
        // serializer, so the JSON keys are the SerialName values.
        val data = Json.encodeToString(Param.serializer(), params.toMap(force))
        val response: Response<ApiBase<AiEmailSummary>>
        // Only the service call is timed, and the duration appears only in the 900 and 500 log
        // lines.
        val time = measureTime {
            response = service.createSummary(ByteArrayContent(data.toByteArray(Charsets.UTF_8), ContentType.Application.Json))
        }

        if (response.isSuccessful) {
            response.body()?.let {
                // Code 900 returns (true, null) with no summary instead of being treated as an
                // error.
                if (it.code == 900) {
                    logger.i { "LLM [Create]- Summary processing for message id ${params.messageId} (code : ${it.code}), measureTime : $time" }
                    return Pair(true, null)
                }

                if  (it.code == 500) {
                    logger.i { "LLM [Create] - Error summary processing for message id ${params.messageId} (code : ${it.code}), measureTime : $time" }
                    throw ServiceErrorException(ServiceError.LLMError, response.toString())
                }

                // success
                return Pair(false, it.responseData)
            }
            // success but response.body == null
            throw ServiceErrorException(ServiceError.IOException, response.toString())
        }

        // This line is reached only when the HTTP status is not successful, so the result comes
        // from throwError and not from the body.
        return response.throwError()
    }

    /**
     * Renaming a property keeps the wire format because SerialName fixes the key, and only
     * emailReceivedTime may be null.
     */
    @Serializable
    data class Param(
        @SerialName("message_id")
        val messageId : String,
        @SerialName("email_body")
        val emailBody: String,
        @SerialName("email_from")
        val fromEmail: String,
        @SerialName("email_to")
        val toList: List<String>,
        @SerialName("email_cc")
        val ccList: List<String>,
        @SerialName("email_subject")
        val emailSubject: String,
        @SerialName("is_force")
        val force : Boolean,
        @SerialName("email_received_time")
        val emailReceivedTime : String?
    )
}
