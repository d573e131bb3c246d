/*
 * Pairs logo content with its file size and three optional string fields.
 */
package com.lansavik.foundation.model.companylogo

data class CompanyLogo(
    val fileSize: Long,
    val contentType: String?,
    val contentDisposition: String?,
    val etag: String?,
    val content: CompanyLogoContent
)
