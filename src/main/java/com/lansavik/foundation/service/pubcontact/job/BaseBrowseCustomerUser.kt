/*
 * Browses customer contact users one page at a time. executeInternal creates the service from the
 * credential and returns an empty result for a blank query-mode search. Otherwise it hands the
 * request to the subclass's browseUsers. It then checks the response and turns it into a
 * BrowseResult. Subclasses only choose which endpoint to call, so they all share the same
 * validation and paging logic.
 */
package com.lansavik.foundation.service.pubcontact.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.browse.BrowseQueryParams
import com.lansavik.foundation.model.browse.BrowseResult
import com.lansavik.foundation.model.browse.BrowserMode
import com.lansavik.foundation.model.customercontact.CustomerContactListUser
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.api.CustomerContactsApi
import com.lansavik.foundation.service.pubcontact.model.ApiBase

import de.jensklingenberg.ktorfit.Response

abstract class BaseBrowseCustomerUser(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<BaseBrowseCustomerUser.Param, BrowseResult<CustomerContactListUser>>(serviceUrl, logger, appInfo) {

    data class Param(
        val queryParam: BrowseQueryParams,
        val categoryId: Long = -1L
    )

    /**
     * Called once per executeInternal, after the blank-query check, to fetch one page from the
     * subclass's endpoint.
     */
    abstract suspend fun browseUsers(
        service: CustomerContactsApi,
        param: Param
    ): Response<ApiBase<List<CustomerContactListUser>>>

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): BrowseResult<CustomerContactListUser> {
        val service = createService(credential)
        // A blank search in query mode yields an empty result without calling the service
        if (params.queryParam.targetField == BrowserMode.Query && params.queryParam.argumentQuery.isBlank()) {
            return BrowseResult(emptyList(), false, 0)
        }
        logger.v { "browser type=${params.queryParam.targetField}, skip=${params.queryParam.range.nextPosition} query=${params.queryParam.argumentQuery}" }

        val response = browseUsers(service, params)
        if (response.isSuccessful) {
            // A successful status with no body fails as IOException, and a body without
            // responseData fails as NoDataError, each with the response's text attached.
            val body = response.body()
                ?: throw ServiceErrorException(ServiceError.IOException, "$response")

            // The more-results flag compares page size with the requested limit: with limit 20, a
            // page of 20 gives true and a page of 13 gives false. A missing recents count becomes
            // 0.
            val responseData = body.responseData
                ?: throw ServiceErrorException(ServiceError.NoDataError, "$response")

            // A full page means more results may follow
            return BrowseResult(
                responseData,
                responseData.size == params.queryParam.limit,
                body.recents ?: 0
            )
        } else {
            // throwError must end the call by throwing, because no return follows this branch.
            throwError(response)
        }
    }
}
