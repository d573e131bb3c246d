/*
 * Declares the suspending contract for fetching a domain's company logo, given an optional etag,
 * which may throw cancellation, service or NF error exceptions.
 */
package com.lansavik.foundation.service.companylog.manager

import com.lansavik.foundation.exception.NFErrorException
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.companylogo.CompanyLogo
import kotlin.coroutines.cancellation.CancellationException

interface CompanyLogoManager {
  @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
  suspend fun download(domain: String, etag: String?): CompanyLogo
}
