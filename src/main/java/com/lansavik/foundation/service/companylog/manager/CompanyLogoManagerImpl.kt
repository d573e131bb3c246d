/*
 * Downloads a company logo by building a fresh JobCompanyLog for each call, so no job state is
 * shared between downloads. Any exception other than cancellation, including a
 * ServiceErrorException raised by the job, reaches callers wrapped as an UnknownError.
 */
package com.lansavik.foundation.service.companylog.manager

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.companylogo.CompanyLogo
import com.lansavik.foundation.model.companylogo.CompanyLogoConfig
import com.lansavik.foundation.service.companylog.job.JobCompanyLog
import java.util.concurrent.CancellationException

internal class CompanyLogoManagerImpl(
  private val endpoint: String,
  private val logger: Logger,
  private val appInfo: AppInfo,
  private val config: CompanyLogoConfig
) : CompanyLogoManager {

  override suspend fun download(domain: String, etag: String?): CompanyLogo = try {
    JobCompanyLog(endpoint, logger, appInfo, config).run {
      execute(domain, etag)
    }
  } catch (e: CancellationException) {
    // Rethrown unchanged so that coroutine cancellation still propagates instead of turning into a
    // service error.
    throw e
  } catch (e: Exception) {
    throw ServiceErrorException(ServiceError.UnknownError, cause = e)
  }
}
