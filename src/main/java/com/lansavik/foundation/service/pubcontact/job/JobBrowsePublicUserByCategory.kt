/*
 * Supplies the user-listing call for BaseBrowseCustomerUser. It asks for one category's users in
 * brief form, using the query range's next position as the offset and the query limit as the page
 * size.
 */
package com.lansavik.foundation.service.pubcontact.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.customercontact.CustomerContactListUser
import com.lansavik.foundation.service.pubcontact.api.CustomerContactsApi
import com.lansavik.foundation.service.pubcontact.model.ApiBase
import de.jensklingenberg.ktorfit.Response

internal class JobBrowsePublicUserByCategory(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : BaseBrowseCustomerUser(serviceUrl, logger, appInfo) {

    /**
     * The category id is narrowed to Int with toInt before it is sent.
     */
    override suspend fun browseUsers(
        service: CustomerContactsApi,
        param: Param
    ): Response<ApiBase<List<CustomerContactListUser>>> =
        service.browseUsers(
            offset = param.queryParam.range.nextPosition,
            limit = param.queryParam.limit,
            brief = true,
            category = param.categoryId.toInt()
        )
}
