/*
 * Implements CompanyLogoApi.download by building a GET to the Ktorfit base URL plus
 * v1/company/logo. It adds domain and size as query parameters, and adds If-None-Match only when
 * an etag is given. The request runs through a KtorfitConverterHelper made from the same Ktorfit,
 * and the raw HttpResponse is returned, so status handling such as 204 is left to the caller.
 */
package com.lansavik.foundation.service.companylog.api

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import de.jensklingenberg.ktorfit.internal.TypeData

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

class _CompanyLogoApiImpl : CompanyLogoApi {

    override suspend fun download(
        etag: String?,
        domain: String,
        size: Int,
    ): HttpResponse {
        val _builder: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("GET")
            this.url {
                // This is plain string concatenation, so baseUrl must end with a slash or the path
                // runs into its last segment.
                takeFrom(_ktorfit.baseUrl + "v1/company/logo")
            }
            this.parameter("domain", domain)
            this.parameter("size", size)
            etag?.let { this.header("If-None-Match", it) }
        }
        val _typeData = TypeData.createTypeData(
            "io.ktor.client.statement.HttpResponse",
            typeInfo<HttpResponse>(),
        )
        // The !! throws if the helper yields null instead of a response.
        return _converter.suspendRequest<HttpResponse, Any>(
            _typeData,
            _builder,
        )!!
    }

    private val _ktorfit: Ktorfit

    private val _converter: KtorfitConverterHelper

    public constructor(_ktorfit: Ktorfit) {
        this._ktorfit = _ktorfit
        this._converter = KtorfitConverterHelper(_ktorfit)
    }
}
