package com.lansavik.foundation.service.pubcontact.job.category

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.job.Job
import io.ktor.http.HttpStatusCode
import kotlinx.serialization.Serializable

class JobDeleteCategory(
  serviceUrl: String,
  logger: Logger,
  appInfo: AppInfo
) : Job<JobDeleteCategory.Param, Boolean>(
  serviceUrl,
  logger,
  appInfo
) {

  @Serializable
  data class Param(
    val id: Long
  )

  override suspend fun executeInternal(
    credential: ServiceCredential,
    params: Param
  ): Boolean {
    val service = createService(credential)
    val response = service.deleteCategory(id = params.id)

    if (response.isSuccessful) {
      return response.body()?.code?.let {
        it == HttpStatusCode.OK.value
      } ?: throw ServiceErrorException(
        code = ServiceError.IOException,
        message = response.toString()
      )
    } else {
      response.throwError()
    }
  }
}
