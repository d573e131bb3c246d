/*
 * Loads one customer contact by its numeric id, optionally including deleted users, and unwraps
 * the single user from the service response.
 */
package com.lansavik.foundation.service.pubcontact.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.customercontact.CustomerContactUser
import com.lansavik.foundation.service.base.job.throwError

class JobGetByIdCustomerUser(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<JobGetByIdCustomerUser.Param, CustomerContactUser>(serviceUrl, logger, appInfo) {

    /**
     * Holds the inputs for one lookup: the user id and whether deleted users may be returned.
     */
    data class Param(val id: Long, val deletedUser: Boolean)

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): CustomerContactUser {
        val service = createService(credential)
        /**
         * The deleted-user flag goes to getUser as true or as null, never as false.
         */
        val response = service.getUser(params.id, if (params.deletedUser) true else null)
        /**
         * A null body raises IOException, null response data raises NoDataError, and an
         * unsuccessful response goes to throwError.
         */
        return if (response.isSuccessful) {
            val baseData = response.body()
                ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            baseData.responseData
                ?: throw ServiceErrorException(ServiceError.NoDataError, response.toString())
        } else throwError(response)
    }
}
