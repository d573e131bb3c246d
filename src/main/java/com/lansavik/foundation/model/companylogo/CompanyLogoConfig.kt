/*
 * Bundles a crauth string with one of the fixed logo sizes.
 */
package com.lansavik.foundation.model.companylogo

data class CompanyLogoConfig(val crauth: String, val size: CompanyLogoSize)
