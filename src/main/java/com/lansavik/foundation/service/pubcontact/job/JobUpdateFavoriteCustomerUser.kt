/*
 * Adds or removes one contact as a favorite through the contacts service and reports success as
 * true. executeInternal builds the service from the credential, picks the add or delete call by
 * the favorite flag and accepts only a successful response that has a body; every other outcome
 * ends in an exception.
 */
package com.lansavik.foundation.service.pubcontact.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.api.CustomerContactsApi

class JobUpdateFavoriteCustomerUser(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) :
    Job<JobUpdateFavoriteCustomerUser.Param, Boolean>(serviceUrl, logger, appInfo) {

    data class Param(val id: Long, val favorite: Boolean)

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): Boolean {
        val response =
            createService(credential).run {
                // A true flag calls addFavorite and a false flag calls deleteFavorite, both with
                // the same id.
                if (params.favorite) {
                    addFavorite(params.id)
                } else {
                    deleteFavorite(params.id)
                }
            }
        if (response.isSuccessful) {
            // A successful response with no body still counts as a failure, raised as an
            // IOException service error carrying the response text.
            val body = response.body()
                ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            body.responseData
            return true
        } else {
            // throwError must end the call with an exception, since this branch of the
            // block-bodied function has no return value.
            throwError(response)
        }
    }
}
