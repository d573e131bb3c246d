/*
 * Asks an AI service to draft an email reply and turns its answer into a prompt result. The Param
 * is encoded as JSON and posted through the service built from the credential. The reply code then
 * decides the outcome: null while the draft is still processing, an exception on failure,
 * otherwise the returned data.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiReplyPrompt
import com.lansavik.foundation.service.ai.api.AiIntelligenceApi
import com.lansavik.foundation.service.base.job.throwError
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

internal class JobAiCreateDraft(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String,
) : Job<JobAiCreateDraft.Param, AiReplyPrompt?>(
    serviceUrl,
    logger,
    appInfo,
    outputLanguage
) {
    /**
     * Request body, with each field sent under its SerialName key. The default Json instance skips
     * default values, so is_force and use_user_signature are left out of the body whenever they
     * are false.
     */
    @Serializable
    internal data class Param(
        @SerialName("email_from") val fromEmail: String,
        @SerialName("message_id") val messageId: String,
        @SerialName("email_body") val emailBody: String,
        @SerialName("email_subject") val emailSubject: String,
        @SerialName("email_to") val toList: List<String>,
        @SerialName("email_cc") val ccList: List<String>,
        @SerialName("user_intent") val userRequest: String,
        @SerialName("email_writer") val tone: String,
        @SerialName("language") val language: String,
        @SerialName("is_force") val force: Boolean = false,
        @SerialName("use_user_signature") val useUserSignature: Boolean = false,
    )

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): AiReplyPrompt? {
        val service = createService(credential)

        val response = service.createDraft(
            outgoingContent = Json.encodeToString(Param.serializer(), params).toByteArray().let {
                ByteArrayContent(it, contentType = ContentType.Application.Json)
            }
        )

        if (response.isSuccessful) {
            // A successful HTTP status with no body is raised as an IOException service error.
            response.body()?.let { data ->
                if (data.code == 900){
                    logger.i { "LLM - draft processing for message id ${params.messageId}" }
                    return null
                }

                // Code 500 inside a successful HTTP reply is raised as LLMError.
                if (data.code == 500){
                    logger.i { "LLM - Error draft processing for message id ${params.messageId}" }
                    throw ServiceErrorException(ServiceError.LLMError , response.toString())
                }

                // Any other code, including unchecked ones, returns responseData.
                return data.responseData
            } ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
        } else {
            // This branch yields no value, so throwError cannot return normally.
            throwError(response)
        }
    }

}
