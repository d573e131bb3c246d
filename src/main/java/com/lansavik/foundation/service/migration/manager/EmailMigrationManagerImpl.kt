/*
 * Entry point for email-migration calls bound to the endpoint, logger, app info and credential
 * given at construction. Each call creates a fresh job and runs it with the stored credential. Any
 * exception passes through handleServiceException with the logger, and whatever that returns is
 * thrown.
 */
package com.lansavik.foundation.service.migration.manager

import co.touchlab.kermit.Logger
import com.lansavik.foundation.extension.handleServiceException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.migration.EmailMigration
import com.lansavik.foundation.model.migration.EmailMigrationRequest
import com.lansavik.foundation.service.migration.job.JobCreateEmailMigration
import com.lansavik.foundation.service.migration.job.JobGetEmailMigration

class EmailMigrationManagerImpl(
  private val endPoint: String,
  private val logger: Logger,
  private val appInfo: AppInfo,
  private val credential: ServiceCredential,
) : EmailMigrationManager {

  override suspend fun getEmailMigration(): EmailMigration {
    try {
      // Unit is passed because the get job's parameter type is Unit.
      return JobGetEmailMigration(endPoint, logger, appInfo).execute(credential = credential, Unit)
    } catch (e: Exception) {
      throw e.handleServiceException(logger)
    }
  }

  override suspend fun createEmailMigration(request: EmailMigrationRequest): EmailMigration {
    try {
      return JobCreateEmailMigration(endPoint, logger, appInfo).execute(credential = credential, request)
    } catch (e: Exception) {
      throw e.handleServiceException(logger)
    }
  }
}
