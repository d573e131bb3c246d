/*
 * Loads the contact history of one user. A successful response with a body maps each entry through
 * toHistory, and a successful response without a body throws ServiceErrorException with
 * IOException. Any other response goes to throwError.
 */
package com.lansavik.foundation.service.pubcontact.job.history

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.customercontact.CustomerContactHistory
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.job.Job

class JobHistoryCustomerContacts(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<JobHistoryCustomerContacts.Param, List<CustomerContactHistory>>(
    serviceUrl = serviceUrl,
    logger = logger,
    appInfo = appInfo
) {
    /**
     * id is sent as userId, and allProvider is sent as provider.
     */
    data class Param(
        val id: Long,
        val allProvider: Boolean
    )

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): List<CustomerContactHistory> {
        val service = createService(credential)
        val response = service.getHistory(
            userId = params.id,
            provider = params.allProvider
        )
        if (response.isSuccessful) {
            val body = response.body()
            body ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            val contactHistories = body.responseData
            // A null responseData gives an empty list, not an error.
            return contactHistories?.map { it.toHistory() } ?: emptyList()
        }
        /**
         * Nothing follows this call and the function must return a list, so throwError returns
         * Nothing and a failed response always ends in an exception.
         */
        response.throwError()
    }
}
