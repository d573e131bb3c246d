/*
 * Updates one mailbox access-control entry through the service and returns the entry from the
 * response. The parameters are serialized to a JSON body, while their id is passed to the call as
 * its own argument. A successful response with a body is returned. A successful response without a
 * body, or a 422 status, becomes a ServiceErrorException, and any other failure goes to
 * throwError.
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
import kotlinx.serialization.Transient
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class JobUpdateAccessControlList(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : Job<JobUpdateAccessControlList.Param, OfficeMailAclInternal>(
    serviceUrl,
    logger,
    appInfo,
) {
    @Serializable
    data class Param(
        // Passed to the API separately, not serialized into the request body
        @Transient
        val id: Long = -1,
        val type: Int,
        val subject: String,
    )

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): OfficeMailAclInternal {
        val service = createService(credential)
        val response = service.updateAccessControlList(
            params.id,
            ByteArrayContent(Json.encodeToString(params).encodeToByteArray(), ContentType.Application.Json)
        )
        if (response.isSuccessful) {
            // A successful status with an empty body is reported as an IOException error.
            return response.body()
                ?: throw ServiceErrorException(
                    ServiceError.IOException,
                    response.toString()
                )
        }

        /**
         * This check comes before throwError so that a 422 status maps to ValidateFailed.
         */
        if (response.code == 422) {
            throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
        }

        throwError(response)
    }
}
