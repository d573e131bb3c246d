/*
 * Sends an update for one mail alias to the service and turns the HTTP result into either the
 * updated alias or a typed service error. Param is encoded as the JSON body, while its id travels
 * separately as the updateAlias argument. A 422 becomes ValidateFailed, a 500 whose body holds
 * alias_unique becomes AlreadyExist, and every other failure goes to throwError.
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
import kotlinx.serialization.Transient
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class JobUpdateAlias(serviceUrl: String, logger : Logger, appInfo : AppInfo) : Job<JobUpdateAlias.Param, OfficeMailAlias>(serviceUrl, logger, appInfo) {

    @Serializable
    data class Param(
        @Transient val id: Long = -1,
        val name: String,
        @SerialName("local_part") val localPart: String,
        val enabled: Boolean
    )

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): OfficeMailAlias {
        createService(credential).updateAlias(
            id = params.id,
            body = ByteArrayContent(
                bytes = Json.encodeToString(params).toByteArray(),
                contentType = ContentType.Application.Json
            )
        ).let { response ->
            if (response.isSuccessful) {
                // A success status with no body still fails, as an IOException.
                return response.body() ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            }
            else {
                if(response.code == 422) {
                    throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
                }
                // a duplicate alias comes back as a 500 whose body mentions alias_unique
                if(response.code == 500) {
                    val httpResponse = response.errorBody() as HttpResponse
                    val errorJson = httpResponse.readBytes().decodeToString()
                    // The match is case-sensitive, since ignoreCase is false.
                    if(errorJson.contains("alias_unique", false)) {
                        throw ServiceErrorException(ServiceError.AlreadyExist, response.toString())
                    }
                }
                // Any other status, including a 500 without the marker, ends here.
                response.throwError()
            }
        }
    }
}
