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

class JobBrowseCategory(
  serviceUrl: String,
  logger: Logger,
  appInfo: AppInfo
) : Job<JobBrowseCategory.Param, List<CustomerContactExtendCategory>>(
  serviceUrl,
  logger,
  appInfo
) {

  data class Param(
    val order: CustomerContactCategoryOrder,
  )

  override suspend fun executeInternal(
    credential: ServiceCredential,
    params: Param
  ): List<CustomerContactExtendCategory> {
    val service = createService(credential)
    val order = when (params.order) {
      CustomerContactCategoryOrder.ZtoA -> "desc"
      CustomerContactCategoryOrder.AtoZ -> null
    }
    val response = service.browseCategory(order = order)

    if (response.isSuccessful) {
      val responseBody = response.body() ?: throw ServiceErrorException(
        code = ServiceError.IOException,
        message = response.toString()
      )

      return responseBody.responseData ?: throw ServiceErrorException(
        code = ServiceError.NoDataError,
        message = response.toString()
      )
    } else {
      response.throwError()
    }
  }
}
