/*
 * Implements OrganizationChartApi with Ktorfit, making three HTTP calls to the organization chart
 * service. Each method builds a request lambda that sets the verb and a URL made by appending a
 * fixed path to the Ktorfit base URL. It then hands that lambda, with a TypeData for the expected
 * result, to one shared KtorfitConverterHelper, which runs the request and converts the reply.
 * Both fields are set once in the constructor and read by every call.
 */
package com.lansavik.foundation.service.organizationchart.api

import com.lansavik.foundation.service.organizationchart.model.OrganizationChartResponse
import com.lansavik.foundation.service.organizationchart.model.OrganizationChartStateResponse
import com.lansavik.foundation.service.pubcontact.model.ApiBase

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import de.jensklingenberg.ktorfit.internal.TypeData

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.content.OutgoingContent
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

class _OrganizationChartApiImpl : OrganizationChartApi {

    override suspend fun organizationChart(): Response<ApiBase<OrganizationChartResponse>> {
        val _builder: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("GET")
            this.url {
                // Plain concatenation adds no separator, so any slash between the base URL and the
                // path must come from the base URL; takeFrom then parses the whole string.
                takeFrom(_ktorfit.baseUrl + "v1/org_chart/get_org_chart")
            }
        }
        // The type name string and the reified typeInfo describe the same type so the converter
        // can match a converter for the wrapped result.
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.organizationchart.model.OrganizationChartResponse>>",
            typeInfo<Response<ApiBase<OrganizationChartResponse>>>(),
        )
        // The non-null assertion throws a NullPointerException if the converter yields null,
        // instead of returning null.
        return _converter.suspendRequest<Response<ApiBase<OrganizationChartResponse>>, Any>(
            _typeData,
            _builder,
        )!!
    }

    override suspend fun state(
        body: io.ktor.http.content.OutgoingContent,
    ): Response<ApiBase<List<OrganizationChartStateResponse>>> {
        val _builder: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            this.url {
                takeFrom(_ktorfit.baseUrl + "v1/org_chart/s1/state")
            }
            this.setBody(body)
        }
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlin.collections.List<com.lansavik.foundation.service.organizationchart.model.OrganizationChartStateResponse>>>",
            typeInfo<Response<ApiBase<List<OrganizationChartStateResponse>>>>(),
        )
        return _converter.suspendRequest<Response<ApiBase<List<OrganizationChartStateResponse>>>, Any>(
            _typeData,
            _builder,
        )!!
    }

    override suspend fun download(id: String): HttpResponse {
        val _builder: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("GET")
            this.url {
                // The id is percent-encoded before joining, so id "a b" gives a path ending in
                // photo/a%20b.
                takeFrom(_ktorfit.baseUrl + "v1/org_chart/google/photo/" + id.encodeURLPath())
            }
        }
        val _typeData = TypeData.createTypeData(
            "io.ktor.client.statement.HttpResponse",
            typeInfo<HttpResponse>(),
        )
        // Asking for HttpResponse itself gives the caller the raw status, headers and body rather
        // than a decoded model.
        return _converter.suspendRequest<HttpResponse, Any>(
            _typeData,
            _builder,
        )!!
    }

    private val _ktorfit: Ktorfit

    private val _converter: KtorfitConverterHelper

    public constructor(_ktorfit: Ktorfit) {
        this._ktorfit = _ktorfit
        // Built from the same Ktorfit instance, so requests go through that instance's client and
        // converters.
        this._converter = KtorfitConverterHelper(_ktorfit)
    }
}
