/*
 * Permanently deletes a customer contact user by id and returns true only when the response data
 * names that same id. A successful response with no body raises an IOException error, and one with
 * no responseData raises NoDataError. Other responses go to throwError.
 */
package com.lansavik.foundation.service.pubcontact.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.model.ApiBase

class JobPermanentDeleteCustomerUser(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<JobPermanentDeleteCustomerUser.Param, Boolean>(serviceUrl, logger, appInfo) {

    data class Param (
        val id: Long
    )

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): Boolean {
        val service = createService(credential)
        val response = service.permanentDeleteUser(params.id)
        if (response.isSuccessful) {
            val apiBaseModel = response.body() ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            val deleteModel = apiBaseModel.responseData ?: throw ServiceErrorException(ServiceError.NoDataError, response.toString())
            // A different id in the reply yields false, not an exception.
            return deleteModel.id == params.id
        } else {
            // throwError must return Nothing for this function to compile, so a failed response
            // always throws.
            response.throwError()
        }
    }
}
