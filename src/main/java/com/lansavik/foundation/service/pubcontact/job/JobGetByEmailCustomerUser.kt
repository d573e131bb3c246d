/*
 * Fetches the customer contacts that match one email string and returns them as a list. A
 * successful response must carry both a body and response data, otherwise a ServiceErrorException
 * is thrown.
 */
package com.lansavik.foundation.service.pubcontact.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.customercontact.CustomerContactUser
import com.lansavik.foundation.service.base.job.throwError

class JobGetByEmailCustomerUser(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<String, List<CustomerContactUser>>(serviceUrl, logger, appInfo) {
    override suspend fun executeInternal(credential: ServiceCredential, params: String): List<CustomerContactUser> {
        val service = createService(credential)
        // The searched email is written to the verbose log before the request.
        logger.v("search email :${params}")
        val response = service.getUserByEmail(params)
        // A null body maps to IOException and null response data to NoDataError. An unsuccessful
        // response is handed to throwError.
        return if (response.isSuccessful) {
            val baseData = response.body()
                ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            baseData.responseData
                ?: throw ServiceErrorException(ServiceError.NoDataError, response.toString())
        } else throwError(response)
    }
}
