/*
 * Sends vacation settings to the mail service and returns the server's reply. executeInternal
 * serializes the Param's OfficeMailVacation to JSON bytes, sends them through a service built from
 * the credential, and maps the response: the body on success, a validation error on 422, and
 * otherwise whatever throwError raises.
 */
package com.lansavik.foundation.service.mailbox.job.vacation

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailVacation
import com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.job.Job

import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

internal class JobUpdateVacation(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<JobUpdateVacation.Param, OfficeMailVacationInternal>(serviceUrl, logger, appInfo) {

    @Serializable
    data class Param(val vacationData: OfficeMailVacation)

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): OfficeMailVacationInternal {
        val service = createService(credential)
        /**
         * The explicit serializer means the request body holds only the OfficeMailVacation fields,
         * not the Param wrapper.
         */
        val data = Json.encodeToString(
            OfficeMailVacation.serializer(),
            params.vacationData
        )
        val array = data.toByteArray()
        val bytes = ByteArrayContent(array, ContentType.Application.Json)
        val response = service.updateVacation(bytes)
        if (response.isSuccessful) {
            // A successful response with no body is still reported as an IOException, carrying the
            // response text.
            return response.body() ?: throw ServiceErrorException(
                ServiceError.IOException,
                response.toString(),
            )
        }
        // 422: the server rejected the vacation data
        if (response.code == 422) {
            throw ServiceErrorException(
                ServiceError.ValidateFailed,
                response.toString(),
            )
        }
        /**
         * No value follows this call, so throwError must return Nothing and throw for every
         * remaining status.
         */
        response.throwError()
    }
}
