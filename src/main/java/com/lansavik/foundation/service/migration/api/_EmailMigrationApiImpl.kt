/*
 * Implements the email-migration HTTP API on top of a Ktorfit instance. Each method builds a
 * request lambda that sets the HTTP method, builds the URL from the Ktorfit base URL and may
 * attach a body. It passes that lambda with runtime type data to a converter helper, which runs
 * the suspend request and decodes into a Response wrapping ApiBase<EmailMigration>.
 */
package com.lansavik.foundation.service.migration.api

import com.lansavik.foundation.model.migration.EmailMigration
import com.lansavik.foundation.service.pubcontact.model.ApiBase
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import de.jensklingenberg.ktorfit.internal.TypeData
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.content.OutgoingContent
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _EmailMigrationApiImpl(
    private val _ktorfit: Ktorfit,
) : EmailMigrationApi{
    /**
     * Built once from the Ktorfit instance and reused by both methods to run requests and convert
     * responses.
     */
    private val _converter: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    /**
     * POSTs the body as given to baseUrl + "users"; the caller has already encoded it as
     * OutgoingContent.
     */
    override suspend fun create(body: OutgoingContent): Response<ApiBase<EmailMigration>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.Post
            url { takeFrom("${_ktorfit.baseUrl}users") }
            setBody(body)
        }
       // The qualified type string and typeInfo describe the same type so the converter can pick
       // how to decode; the !! turns a null result into a NullPointerException.
       return TypeData.createTypeData(
           "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.migration.EmailMigration>>",
           typeInfo<Response<ApiBase<EmailMigration>>>()
       ).let { _converter.suspendRequest<Response<ApiBase<EmailMigration>>, Any>(it, _ext)!! }
    }

    /**
     * GETs baseUrl + "users/me" with no body; the result type and conversion path are the same as
     * in create.
     */
    override suspend fun get(): Response<ApiBase<EmailMigration>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.Get
            url { takeFrom("${_ktorfit.baseUrl}users/me") }
        }
        return TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.migration.EmailMigration>>",
            typeInfo<Response<ApiBase<EmailMigration>>>()
        ).let { _converter.suspendRequest<Response<ApiBase<EmailMigration>>, Any>(it, _ext)!! }
    }

}
