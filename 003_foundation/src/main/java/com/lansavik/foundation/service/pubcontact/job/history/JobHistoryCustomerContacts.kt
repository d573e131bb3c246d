package com.lansavik.foundation.service.pubcontact.job.history

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.customercontact.CustomerContactHistory
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.api.CustomerContactsApi
import com.lansavik.foundation.service.pubcontact.job.Job

class JobHistoryCustomerContacts(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<JobHistoryCustomerContacts.Param, List<CustomerContactHistory>>(serviceUrl, logger, appInfo) {
    data class Param(
        val id: Long,
        val allProvider: Boolean
    )

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): List<CustomerContactHistory> {
        val service = createService<CustomerContactsApi>(credential)
        val response = service.getHistory(params.id, params.allProvider)
        return if (response.isSuccessful) {
            val data = response.body() ?: throw ServiceErrorException(
                ServiceError.IOException,
                response.toString()
            )

            data.responseData?.run {
                map { it.toHistory() }
            } ?: let {
                emptyList<CustomerContactHistory>()
            } ?: run {
                throw ServiceErrorException(
                    ServiceError.NoDataError,
                    response.toString()
                )
            }
        } else response.throwError()
    }
}
