/*
 * Base class for email-migration jobs: it fixes the service name handed to ServiceJob and turns a
 * credential plus optional extra headers into an EmailMigrationApi through createKtorfit.
 */
package com.lansavik.foundation.service.migration.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.HeaderName
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.ServiceJob
import com.lansavik.foundation.service.migration.api.EmailMigrationApi
import com.lansavik.foundation.service.migration.api._EmailMigrationApiImpl

abstract class Job<P, R>(
  serviceUrl: String,
  logger: Logger,
  appInfo: AppInfo
): ServiceJob<P, R>(
  serviceUrl,
  logger,
  appInfo,
  "email-migration-api"
) {

  /**
   * Each call builds a new client, so custom headers apply only to the returned instance.
   */
  fun createService(credential: ServiceCredential, customHeaders: Map<HeaderName, String> = emptyMap()): EmailMigrationApi {
    val ktorfit = createKtorfit(credential, customHeaders)
    return _EmailMigrationApiImpl(ktorfit)
  }
}
