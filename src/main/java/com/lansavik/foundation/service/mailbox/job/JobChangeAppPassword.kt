/*
 * Sends a change-app-password request through the mailbox service and returns true when it
 * succeeds. The params are serialized to a JSON body and sent through a service built from the
 * caller's credential. An OK status returns true, a 422 status throws a validation error, and any
 * other status is passed to throwError.
 */
package com.lansavik.foundation.service.mailbox.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.throwError
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class JobChangeAppPassword(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<JobChangeAppPassword.Param, Boolean>(serviceUrl, logger, appInfo) {
    /**
     * The SerialName keys set the JSON field names the server receives, so renaming these
     * properties leaves the request body unchanged.
     */
    @Serializable
    data class Param(
        @SerialName("old_pw") val oldPassword: String,
        @SerialName("new_pw") val newPassword: String,
    )

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): Boolean {
        val service = createService(credential)
        val response = service.changeAppPassword(
            Json.encodeToString<Param>(params).toByteArray().let {
                ByteArrayContent(it, ContentType.Application.Json)
            })
        return when (response.status) {
            HttpStatusCode.OK -> true
            // A 422 response becomes ServiceError.ValidateFailed, carrying the response's string
            // form.
            HttpStatusCode.UnprocessableEntity -> throw ServiceErrorException(
                ServiceError.ValidateFailed, response.toString()
            )

            else -> throwError(response.status)
        }
    }
}
