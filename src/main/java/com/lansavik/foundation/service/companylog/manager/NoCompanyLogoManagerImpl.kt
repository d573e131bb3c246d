package com.lansavik.foundation.service.companylog.manager

import com.lansavik.foundation.NFDebug
import com.lansavik.foundation.model.companylogo.CompanyLogo

internal object NoCompanyLogoManagerImpl : CompanyLogoManager {
  override suspend fun download(domain: String, etag: String?): CompanyLogo {
    // Compiles without a return only because shouldNotBeHere never returns normally.
    NFDebug.shouldNotBeHere()
  }
}
