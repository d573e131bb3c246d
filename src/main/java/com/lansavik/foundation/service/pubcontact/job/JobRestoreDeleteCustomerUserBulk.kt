/*
 * Sends a bulk request to restore the customer contacts whose ids are listed and turns the reply
 * into a restore result. The Param is encoded as JSON, sent as the request body of
 * restoreDeleteUserBulk, and the response is checked in order for success, a body and non-null
 * responseData.
 */
package com.lansavik.foundation.service.pubcontact.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.customercontact.CustomerRestoreResult
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.api.CustomerContactsApi

import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

internal class JobRestoreDeleteCustomerUserBulk(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : Job<JobRestoreDeleteCustomerUserBulk.Param, CustomerRestoreResult>(serviceUrl, logger, appInfo) {

    @Serializable
    data class Param(
        @SerialName("contact_id_list")
        val contactIds: List<Int>,
    )

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): CustomerRestoreResult {
        val service = createService(credential)

        val data = Json.encodeToString(
            Param.serializer(),
            params
        )

        val content = ByteArrayContent(
            data.encodeToByteArray(),
            ContentType.Application.Json
        )

        val result = service.restoreDeleteUserBulk(content)

        return if (result.isSuccessful) {
            val responseBody = result.body()
                ?: throw ServiceErrorException(
                    ServiceError.IOException,
                    result.toString()
                )

            // Only the presence of responseData is checked; its content is never read, so any
            // non-null value yields Restored.
            if (responseBody.responseData == null) {
                throw ServiceErrorException(
                    ServiceError.NoDataError,
                    result.toString()
                )
            } else {
                CustomerRestoreResult.Restored
            }
        } else {
            // Non-successful responses are handed to throwError, whose value serves as this
            // branch's result.
            result.throwError()
        }
    }
}
