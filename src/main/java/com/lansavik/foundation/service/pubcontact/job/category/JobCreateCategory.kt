/*
 * Creates a customer contact category on the remote service and returns its numeric id. The name
 * and color are serialized to JSON, sent through a service built from the credential, and every
 * failure is reported by throwing rather than by return value.
 */
package com.lansavik.foundation.service.pubcontact.job.category

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.customercontact.CustomerContactCategoryParam
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.job.Job
import com.lansavik.foundation.service.pubcontact.model.CustomerContactCategoryData
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.json.Json

class JobCreateCategory(
  serviceUrl: String,
  logger: Logger,
  appInfo: AppInfo
) : Job<CustomerContactCategoryParam, Long>(
  serviceUrl,
  logger,
  appInfo
) {

  override suspend fun executeInternal(
    credential: ServiceCredential,
    params: CustomerContactCategoryParam
  ): Long {
    val service = createService(credential)

    // Only name and color from the caller's parameters go into the request body.
    val param = CustomerContactCategoryData(
      name = params.name,
      color = params.color
    )

    val json = Json.encodeToString(CustomerContactCategoryData.serializer(), param)
    val content = ByteArrayContent(json.encodeToByteArray(), ContentType.Application.Json)
    val categoryResponse = service.createCategory(content)

    // A successful response with no body throws IOException, and one without responseData or an id
    // throws NoDataError.
    if (categoryResponse.isSuccessful) {
      val responseBody = categoryResponse.body() ?: throw ServiceErrorException(
        error = ServiceError.IOException,
        message = categoryResponse.toString()
      )

      return responseBody.responseData?.id ?: throw ServiceErrorException(
        error = ServiceError.NoDataError,
        message = categoryResponse.toString()
      )
    } else {
      // The function compiles without a return here only because throwError never returns
      // normally.
      categoryResponse.throwError()
    }
  }
}
