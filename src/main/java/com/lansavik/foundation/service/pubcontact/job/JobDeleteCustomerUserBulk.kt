/*
 * Deletes several customer contacts in one request and returns true once the server confirms it.
 * executeInternal builds a service from the credential, serializes Param into a JSON body and
 * sends it through deleteUserBulk. It then checks the reply in order: a missing body or missing
 * responseData raises a ServiceErrorException, and a non-success status goes to throwError.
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

class JobDeleteCustomerUserBulk(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<JobDeleteCustomerUserBulk.Param, Boolean>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): Boolean {
        val service = createService(credential)

        // 1. Serialize parameters
        val bodyString = Json.encodeToString(Param.serializer(), params)
        // The JSON is sent as UTF-8 bytes tagged application/json, so the key comes from Param's
        // SerialName; for ids 3 and 7 the body is {"contact_id_list":[3,7]}.
        val content = ByteArrayContent(bodyString.toByteArray(), ContentType.Application.Json)

        // 2. Call deleteUserBulk
        val response = service.deleteUserBulk(content)

        // 3. Handle Response
        if (response.isSuccessful) {
            val body = response.body()
            if (body == null) {
                throw ServiceErrorException(ServiceError.IOException, response.toString())
            } else if (body.responseData == null) {
                // Only the presence of responseData is checked; its contents are never read.
                throw ServiceErrorException(ServiceError.NoDataError, response.toString())
            } else {
                // Success: Return true.
                return true
            }
        } else {
            // throwError cannot return here, since this branch yields no Boolean of its own.
            throwError(response)
        }
    }

    @Serializable
    data class Param(
        @SerialName("contact_id_list")
        val contactIds: List<Int>
    )
}
