/*
 * Creates an access control list on the mailbox service by sending the type and subject as a JSON
 * body, then turns the HTTP response into either the parsed result or a ServiceErrorException.
 */
package com.lansavik.foundation.service.mailbox.job.acl

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailAclInternal
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.job.Job
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

internal class JobCreateAccessControlList(serviceUrl: String, logger: Logger, appInfo: AppInfo): Job<JobCreateAccessControlList.Param, OfficeMailAclInternal>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): OfficeMailAclInternal {
        val service = this.createService(credential)

        // Params are encoded with their own serializer and sent as raw JSON bytes, so the body
        // holds exactly the fields type and subject.
        val body = Json.encodeToString(Param.serializer(), params).encodeToByteArray()
        val response = service.createAccessControlList(ByteArrayContent(body, ContentType.Application.Json))
        if (response.isSuccessful) {
            // A successful response without a body counts as an I/O failure rather than returning
            // null.
            return response.body() ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
        } else if (response.code == 422) {
            // Status 422 is reported as a validation failure instead of going through the shared
            // handling.
            throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
        } else {
            // No value follows this call, so throwError has to end by throwing.
            throwError(response)
        }
    }

    @Serializable
    data class Param(
        val type: Int,
        val subject: String,
    )
}
