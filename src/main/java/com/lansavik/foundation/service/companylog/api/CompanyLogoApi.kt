package com.lansavik.foundation.service.companylog.api

import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.Header
import de.jensklingenberg.ktorfit.http.Query
import io.ktor.client.statement.HttpResponse

interface CompanyLogoApi {

    /**
     * Get the company logo of a mail domain (204 when the etag is still current)
     */
    @GET("v1/company/logo")
    suspend fun download(
        @Header("If-None-Match") etag: String?,
        @Query("domain") domain: String,
        @Query("size") size: Int,
    ): HttpResponse
}
