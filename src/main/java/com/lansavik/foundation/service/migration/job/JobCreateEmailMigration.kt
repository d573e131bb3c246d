/*
 * Sends an email migration request to the service and turns the reply into a result or a typed
 * error. The request is encoded as JSON bytes and posted through a service built from the
 * credential. On success the response data is returned. A 422, or a 500 whose error body contains
 * alias_unique, becomes a specific error, and every other failure goes to throwError.
 */
package com.lansavik.foundation.service.migration.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.migration.EmailMigration
import com.lansavik.foundation.model.migration.EmailMigrationRequest
import com.lansavik.foundation.service.base.job.throwError
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readBytes
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.json.Json

internal class JobCreateEmailMigration(
  serviceUrl: String,
  logger: Logger,
  appInfo: AppInfo
): Job<EmailMigrationRequest, EmailMigration>(
  serviceUrl = serviceUrl,
  logger = logger,
  appInfo = appInfo
) {

  override suspend fun executeInternal(credential: ServiceCredential, params: EmailMigrationRequest): EmailMigration {
    val service = createService(credential)
    val body = ByteArrayContent(
      Json.encodeToString(EmailMigrationRequest.serializer(), params).toByteArray(),
      ContentType.Application.Json
    )
    val response = service.create(body)
    if (response.isSuccessful) {
      // A successful reply with no body or no responseData is still reported as an IOException
      // error.
      return response.body()?.responseData ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
    }
    when (response.code) {
      422 -> {
        throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
      }
      500 -> {
        // alias already created
        val errorText = (response.errorBody() as HttpResponse).readBytes().decodeToString()
        if (errorText.contains("alias_unique")) {
          throw ServiceErrorException(ServiceError.AlreadyExist, response.toString())
        }
      }
    }

    // Reached for every other status. The function returns a value and has no return here, so
    // throwError must never return normally.
    response.throwError()
  }

}
