/*
 * Runs one page of a customer-contact user search. It picks the favorites endpoint or the general
 * browse endpoint from the query flags and passes paging, search text and filters. The returned
 * list is wrapped in a BrowseResult. A blank text query returns an empty result without any
 * request.
 */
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
import com.lansavik.foundation.service.pubcontact.job.Job

class JobBrowseFindCustomerUser(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
): Job<JobBrowseFindCustomerUser.Param, BrowseResult<CustomerContactListUser>>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): BrowseResult<CustomerContactListUser> {
        val api = createService(credential)
        val queryParams = params.queryParam

        // In Query mode a blank or whitespace-only search returns an empty BrowseResult with false
        // and 0, so no request is sent.
        if (queryParams.targetField == BrowserMode.Query && queryParams.argumentQuery.isBlank()) {
            return BrowseResult(emptyList(), false, 0)
        }

        logger.v("browser type=${queryParams.targetField}, skip=${queryParams.range.nextPosition} query=${queryParams.argumentQuery}")

        // The favorites call takes only paging, brief and search; the category, deleted and AI
        // filters apply only to the general browse.
        val response = if (queryParams.isFavorite) {
            api.browseFavoritesUsers(
                offset = queryParams.range.nextPosition,
                limit = queryParams.limit,
                brief = true,
                search = queryParams.argumentQuery,
                )
        } else {
            // labelId is optional and narrowed with toInt; isAI is sent as 1 or 0.
            api.browseUsers(
                offset = queryParams.range.nextPosition,
                limit = queryParams.limit,
                brief = true,
                search = queryParams.argumentQuery,
                category = queryParams.labelId?.toInt(),
                deleted = queryParams.isDeleted,
                ai = if (queryParams.isAI) 1 else 0
            )
        }

        if (response.isSuccessful) {
            val body = response.body()
                ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            val items = body.responseData ?: throw ServiceErrorException(
                ServiceError.NoDataError,
                response.toString()
            )
            // The second argument is true when the page came back full: with limit 20, 20 items
            // give true and 19 give false. Both results built here pass 0 as the third argument.
            return BrowseResult(items, items.size == params.queryParam.limit, 0)

        } else {
            throw response.throwError()
        }
    }

    data class Param(
        val queryParam: BrowseCustomerQueryParams
    )
}
