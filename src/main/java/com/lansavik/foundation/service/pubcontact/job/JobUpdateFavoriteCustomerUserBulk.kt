/*
 * Adds or removes many contacts as favorites in one request and reports success as true.
 * executeInternal turns the Param into a JSON body, sends it to the bulk add or bulk delete call
 * chosen by isFavorite, then checks the response the same way as the single-contact job: a
 * successful response needs a body, and anything else ends in an exception.
 */
package com.lansavik.foundation.service.pubcontact.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.api.CustomerContactsApi
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json

class JobUpdateFavoriteCustomerUserBulk(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) :
    Job<JobUpdateFavoriteCustomerUserBulk.Param, Boolean>(serviceUrl, logger, appInfo) {

    @Serializable
    data class Param(
        @SerialName("contact_id_list")
        val contactIds: List<Int>,
        @Transient
        val isFavorite: Boolean = false
    )

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): Boolean {
        val service = createService(credential)

        /**
         * For example, Param(listOf(3, 7), isFavorite = true) encodes to {"contact_id_list":[3,7]}
         * and is sent to addFavoriteBulk.
         */
        val jsonString = Json.encodeToString(Param.serializer(), params)
        val body = ByteArrayContent(jsonString.toByteArray(), ContentType.Application.Json)
        val response =  if (params.isFavorite) {
            service.addFavoriteBulk(body)
        } else {
            service.deleteFavoriteBulk(body)
        }
        if (response.isSuccessful) {
            // A successful response with no body is still raised as an IOException service error
            // carrying the response text.
            val responseBody = response.body()
                ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            responseBody.responseData
            return true
        } else {
            // throwError has to throw here, because this branch returns no Boolean.
            throwError(response)
        }
    }
}
