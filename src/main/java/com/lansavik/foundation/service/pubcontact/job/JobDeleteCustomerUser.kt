/*
 * Deletes a customer contact by id through the service's deleteUser call and reports whether the
 * server confirmed it. A missing body or missing responseData is thrown as a
 * ServiceErrorException, and an unsuccessful response goes to throwError.
 */
package com.lansavik.foundation.service.pubcontact.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.throwError

internal class JobDeleteCustomerUser(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : Job<JobDeleteCustomerUser.Param, Boolean>(serviceUrl, logger, appInfo) {

    data class Param(
        val id: Long,
    )

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param,
    ): Boolean {
        val service = createService(credential)
        val response = service.deleteUser(params.id)
        return if (response.isSuccessful) {
            val body = response.body() ?: throw ServiceErrorException(
                ServiceError.IOException,
                "$response"
            )
            val result = body.responseData ?: throw ServiceErrorException(
                ServiceError.NoDataError,
                "$response"
            )
            // The result is true only when the server returns the same id that was asked for:
            // deleting 42 with a reply of 42 gives true, while any other id gives false instead of
            // an error.
            result.id == params.id
        } else {
            throwError(response)
        }
    }
}
