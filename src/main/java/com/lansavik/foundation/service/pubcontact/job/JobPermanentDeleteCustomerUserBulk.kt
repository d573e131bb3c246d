/*
 * Sends one request to permanently delete several contacts at once and returns true when the reply
 * carries data. executeInternal builds a service from the credential, encodes Param as JSON bytes
 * and passes them to permanentDeleteUserBulk. A successful reply with no body raises an
 * IOException service error, and a reply with no responseData raises NoDataError. Any unsuccessful
 * reply goes to throwError.
 */
package com.lansavik.foundation.service.pubcontact.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.throwError

import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class JobPermanentDeleteCustomerUserBulk(
        serviceUrl: String,
        logger: Logger,
        appInfo: AppInfo
) : Job<JobPermanentDeleteCustomerUserBulk.Param, Boolean>(serviceUrl, logger, appInfo) {
    /**
     * Param itself is the request body, so listOf(3, 7) is sent as {"contact_id_list":[3,7]}.
     */
    @Serializable
    data class Param(@SerialName("contact_id_list") val contactIds: List<Int>)

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): Boolean {
        val service = createService(credential)
        val data = Json.encodeToString(Param.serializer(), params).toByteArray()
        val content = ByteArrayContent(data, ContentType.Application.Json)

        val response = service.permanentDeleteUserBulk(content)

        if (response.isSuccessful) {
            val body = response.body()
                    ?: throw ServiceErrorException(ServiceError.IOException, response.toString())

            // The payload is never read, only checked for null, so any non-null responseData
            // counts as success.
            body.responseData ?: throw ServiceErrorException(
                    ServiceError.NoDataError, response.toString()
            )
            return true
        }
        /**
         * The method ends here without a return, so throwError must never return normally.
         */
        throwError(response)
    }
}
