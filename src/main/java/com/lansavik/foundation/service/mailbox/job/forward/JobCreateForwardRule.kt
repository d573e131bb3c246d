/*
 * Creates a mail forwarding rule on the remote service. The Param is encoded as the JSON request
 * body and sent through the service built from the credential. A successful response returns its
 * body, and failures become ServiceErrorException.
 */
package com.lansavik.foundation.service.mailbox.job.forward

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailForwardInternal
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.job.Job

import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

internal class JobCreateForwardRule(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<JobCreateForwardRule.Param, OfficeMailForwardInternal>(serviceUrl, logger, appInfo) {
    /**
     * Param is serialized directly as the request body, and its option field goes out under the
     * JSON key "options".
     */
    @Serializable
    data class Param(
        val email: String,
        @SerialName("options") val option: String,
        val enabled: Boolean
    )

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): OfficeMailForwardInternal {
        val service = createService(credential)

        val data = Json.encodeToString(Param.serializer(), params).encodeToByteArray()
        val content = ByteArrayContent(data, ContentType.Application.Json)
        val response = service.createForwardRule(content)
        if (response.isSuccessful) {
            // A successful response with no body is still reported as an IOException error rather
            // than returned as null.
            return (response.body() ?: throw ServiceErrorException(ServiceError.IOException, response.toString()))
        } else if (response.code == 422) {
            // Only status 422 maps to ValidateFailed, and every other failure is handed to
            // throwError.
            throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
        } else response.throwError()
    }
}
