/*
 * Ktorfit HTTP interface: a POST that creates an email migration from a caller-built body, and a
 * GET for the current user's migration, both returning ApiBase-wrapped responses.
 */
package com.lansavik.foundation.service.migration.api

import com.lansavik.foundation.model.migration.EmailMigration
import com.lansavik.foundation.service.pubcontact.model.ApiBase

import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.POST

import io.ktor.http.content.OutgoingContent

interface EmailMigrationApi {
    /**
     * OutgoingContent carries its own content type.
     */
    @POST("users")
    suspend fun create(
        @Body body: OutgoingContent
    ): Response<ApiBase<EmailMigration>>

    @GET("users/me")
    suspend fun get(): Response<ApiBase<EmailMigration>>
}
