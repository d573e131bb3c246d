package com.lansavik.foundation.service.pubcontact.job.find

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.browse.BrowseCustomerQueryParams
import com.lansavik.foundation.model.browse.BrowseResult
import com.lansavik.foundation.model.browse.BrowserMode
import com.lansavik.foundation.model.customercontact.CustomerContactListUser
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.api.CustomerContactsApi
import com.lansavik.foundation.service.pubcontact.job.Job

class JobBrowseFindCustomerUser(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<JobBrowseFindCustomerUser.Param, BrowseResult<CustomerContactListUser>>(
        serviceUrl,
        logger,
        appInfo
    ) {

    data class Param(val queryParam: BrowseCustomerQueryParams)

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): BrowseResult<CustomerContactListUser> {
        val service = createService<CustomerContactsApi>(credential)

        if (params.queryParam.targetField == BrowserMode.Query && params.queryParam.argumentQuery.isBlank()) {
            return BrowseResult(listOf(), false, 0)
        } else {
            logger.v("browser type=${params.queryParam.targetField}, skip=${params.queryParam.range.nextPosition} query=${params.queryParam.argumentQuery}")
            val response = if (params.queryParam.isFavorite) {
                service.browseFavoritesUsers(
                    offset = params.queryParam.range.nextPosition,
                    limit = params.queryParam.limit,
                    desc = true,
                    query = params.queryParam.argumentQuery
                )
            } else {
                service.browseUsers(
                    offset = params.queryParam.range.nextPosition,
                    limit = params.queryParam.limit,
                    desc = true,
                    query = params.queryParam.argumentQuery,
                    categoryId = params.queryParam.labelId?.toInt(),
                    deleted = params.queryParam.isDeleted,
                    showAiMatch = if (params.queryParam.isAI) 1 else 0
                )
            }
            if (response.isSuccessful) {
                val data =
                    response.body() ?: throw ServiceErrorException(
                        ServiceError.IOException,
                        response.toString()
                    )

                val dataBody =
                    data.responseData ?: throw ServiceErrorException(
                        ServiceError.NoDataError,
                        response.toString()
                    )
                return BrowseResult(dataBody, dataBody.size == params.queryParam.limit, 0)

            } else {
                response.throwError()
            }
        }
    }
}
