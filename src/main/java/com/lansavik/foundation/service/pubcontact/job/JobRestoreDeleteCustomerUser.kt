/*
 * Asks the service to restore one deleted customer user by id and returns
 * CustomerRestoreResult.Restored on success. A successful reply with no body raises IOException,
 * and one with no responseData raises NoDataError. Unsuccessful replies go to throwError.
 */
package com.lansavik.foundation.service.pubcontact.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.customercontact.CustomerRestoreResult
import com.lansavik.foundation.service.base.job.throwError

class JobRestoreDeleteCustomerUser(
        serviceUrl: String,
        logger: Logger,
        appInfo: AppInfo
) : Job<JobRestoreDeleteCustomerUser.Param, CustomerRestoreResult>(serviceUrl, logger, appInfo) {
    data class Param(val id: Long)

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): CustomerRestoreResult {
        val service = createService(credential)

        val response = service.restoreDeleteUser(params.id)

        if (response.isSuccessful) {
            val body = response.body()
                    ?: throw ServiceErrorException(ServiceError.IOException, response.toString())

            // Any non-null responseData maps to Restored; its content is not inspected.
            return body.responseData?.let { CustomerRestoreResult.Restored }
                    ?: throw ServiceErrorException(
                            ServiceError.NoDataError, response.toString()
                    )
        }
        throwError(response)
    }
}
