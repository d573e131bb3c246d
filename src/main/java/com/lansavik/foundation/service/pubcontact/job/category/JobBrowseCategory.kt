/*
 * Lists customer-contact categories in the requested order. executeInternal maps the order enum to
 * a query value, calls browseCategory, and returns the envelope's data or throws a
 * ServiceErrorException.
 */
package com.lansavik.foundation.service.pubcontact.job.category

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.customercontact.CustomerContactCategoryOrder
import com.lansavik.foundation.model.customercontact.CustomerContactExtendCategory
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.job.Job

internal class JobBrowseCategory(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<JobBrowseCategory.Param, List<CustomerContactExtendCategory>>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param,
    ): List<CustomerContactExtendCategory> {
        val service = createService(credential)
        // AtoZ passes null and ZtoA passes "desc"; the when covers both enum values, so a new
        // order value needs a branch here.
        val order = when (params.order) {
            CustomerContactCategoryOrder.AtoZ -> null
            CustomerContactCategoryOrder.ZtoA -> "desc"
        }
        // run makes the Response the receiver, so isSuccessful, body() and toString() below all
        // refer to it.
        service.browseCategory(order).run {
            when {
                isSuccessful -> {
                    val result = body()
                        ?: throw ServiceErrorException(ServiceError.IOException, toString())
                    // A null list becomes NoDataError rather than an empty result.
                    return result.responseData
                        ?: throw ServiceErrorException(ServiceError.NoDataError, toString())
                }

                else -> {
                    // throwError takes the response and must throw, since the function returns
                    // nothing after it.
                    throwError(this)
                }
            }
        }
    }

    data class Param(
        val order: CustomerContactCategoryOrder
    )
}
