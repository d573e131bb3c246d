/*
 * Fetches the email migration: executeInternal builds a service from the credential, calls get,
 * and returns the decoded EmailMigration or throws a ServiceErrorException.
 */
package com.lansavik.foundation.service.migration.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.migration.EmailMigration
import com.lansavik.foundation.service.base.job.throwError

internal class JobGetEmailMigration(
  serviceUrl: String,
  logger: Logger,
  appInfo: AppInfo
): Job<Unit, EmailMigration>(
  serviceUrl = serviceUrl,
  logger = logger,
  appInfo = appInfo
) {

  override suspend fun executeInternal(credential: ServiceCredential, params: Unit): EmailMigration {
    val service = createService(credential)
    val response = service.get()
    // For ApiBase, reading responseData also throws a ServiceErrorException when the envelope code
    // is outside 200..299, even on an HTTP success.
    if (response.isSuccessful) {
      // A successful response without data is treated as an I/O failure
      return response.body()?.responseData ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
    }
    // Only 422 has its own mapping, to ValidateFailed; every other failure status falls through to
    // throwError, which must throw because nothing is returned after it.
    when (response.code) {
      422 -> {
        throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
      }
    }

    response.throwError()
  }

}
