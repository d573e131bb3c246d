/*
 * Sends an email's sender, recipient lists, message id, subject and body as JSON to the signature
 * endpoint and reduces the reply to a Boolean. HTTP failures are thrown through throwError, and a
 * missing body is thrown as IOException. Otherwise the body code alone decides between true and
 * false.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.ai.api.AiIntelligenceApi
import com.lansavik.foundation.service.base.job.throwError

import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class JobAiCreateSignature(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String,
) : Job<JobAiCreateSignature.Param, Boolean>(serviceUrl, logger, appInfo, outputLanguage) {
    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): Boolean {
        val service = createService(credential)
        val paramJson = Json.encodeToString(Param.serializer(), params).toByteArray()

        val response = service.createSignature(
            ByteArrayContent(
                paramJson,
                ContentType.Application.Json
            )
        )

        if (response.isSuccessful) {
            val body = response.body()
                ?: throw ServiceErrorException(ServiceError.IOException, response.toString())

            // A body code of 500 yields false rather than an LLMError, and so does every code
            // other than 200 and 201. For example, 201 gives true and 404 gives false.
            return if (body.code == 500) {
                false
            } else {
                body.code == 200 || body.code == 201
            }
        } else {
            // throwError ends the call by throwing, which is why this branch needs no return
            // value.
            response.throwError()
        }
    }

    /**
     * Each field maps to a snake_case JSON key. targetEmails, toList and ccList are sent as JSON
     * arrays and may be empty.
     */
    @Serializable
    data class Param(
        @SerialName("email_from_full")
        val fromEmailFull: String,
        @SerialName("email_from")
        val fromEmail: String,
        @SerialName("target_emails")
        val targetEmails: List<String>,
        @SerialName("message_id")
        val messageId: String,
        @SerialName("email_body")
        val emailBody: String,
        @SerialName("email_subject")
        val emailSubject: String,
        @SerialName("email_to")
        val toList: List<String>,
        @SerialName("email_cc")
        val ccList: List<String>,
    )
}
