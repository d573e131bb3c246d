/*
 * Contract for reading the current email migration and for starting a new one from a request; both
 * calls suspend.
 */
package com.lansavik.foundation.service.migration.manager

import com.lansavik.foundation.exception.NFErrorException
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.migration.EmailMigration
import com.lansavik.foundation.model.migration.EmailMigrationRequest
import java.util.concurrent.CancellationException

interface EmailMigrationManager {
  @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
  suspend fun getEmailMigration(): EmailMigration

  @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
  suspend fun createEmailMigration(request: EmailMigrationRequest): EmailMigration
}
