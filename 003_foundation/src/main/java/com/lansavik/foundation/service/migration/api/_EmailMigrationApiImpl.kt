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
import io.ktor.util.reflect.typeInfoImpl

import kotlin.reflect.typeOf
import kotlin.reflect.javaType

@OptIn(ExperimentalStdlibApi::class)
internal class _EmailMigrationApiImpl(
    private val _ktorfit: Ktorfit
) : EmailMigrationApi {
    private val _converter = KtorfitConverterHelper(_ktorfit)

    override suspend fun create(body: OutgoingContent): Response<ApiBase<EmailMigration>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            this.url { takeFrom(_ktorfit.baseUrl + "users") }
            this.setBody(body)
        }

        val typeInfoFull = typeOf<Response<ApiBase<EmailMigration>>>()
        val _tf = typeInfoImpl(typeInfoFull.javaType, Response::class, typeInfoFull)
        val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<" + "com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.migration.EmailMigration>" + ">", _tf)
        return _converter.suspendRequest(_typeData, _ext)!!

    }

    override suspend fun get(): Response<ApiBase<EmailMigration>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("GET")
            this.url { takeFrom(_ktorfit.baseUrl + "users/me") }
        }

        val typeInfoFull = typeOf<Response<ApiBase<EmailMigration>>>()
        val _tf = typeInfoImpl(typeInfoFull.javaType, Response::class, typeInfoFull)
        val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<" + "com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.migration.EmailMigration>" + ">", _tf)
        return _converter.suspendRequest(_typeData, _ext)!!

    }
}
