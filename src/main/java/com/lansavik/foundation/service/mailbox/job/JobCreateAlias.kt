/*
 * Creates a mail alias through the service and maps the result to an alias or a typed service
 * error. executeInternal encodes Param as JSON bytes and sends them through the service built from
 * the credential. It returns the decoded body on success. A 422, or a 500 whose error body
 * mentions alias_unique, becomes a specific ServiceErrorException, and any other failure goes to
 * throwError.
 */
package com.lansavik.foundation.service.mailbox.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailAlias
import com.lansavik.foundation.service.base.job.throwError
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readBytes
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class JobCreateAlias(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<JobCreateAlias.Param, OfficeMailAlias>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): OfficeMailAlias {
        val service = createService(credential)
        val data = Json.encodeToString(params)

        val response = service.createAlias(ByteArrayContent(data.encodeToByteArray(), ContentType.Application.Json))
        if (response.isSuccessful) {
            // A successful response with a null body is reported as IOException rather than
            // returned.
            return response.body() ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
        }
        if (response.code == 422) {
            throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
        }
        if (response.code == 500) {
            // A unique-constraint violation on the alias means it already exists
            val responseStr = (response.errorBody() as HttpResponse).readBytes().decodeToString()
            if (responseStr.contains("alias_unique")) {
                throw ServiceErrorException(ServiceError.AlreadyExist, response.toString())
            }
        }
        // Reached for every other failure, including a 500 whose body lacks alias_unique.
        throwError(response)
    }

    /**
     * The JSON keys are the property names, except localPart, which is sent as local_part.
     */
    @Serializable
    data class Param(
        val name: String,
        @SerialName("local_part") val localPart: String,
        val enabled: Boolean,
    )
}
