/*
 * Sends mailbox storage file requests through Ktorfit: preparing an upload, uploading multipart
 * content, and deleting a file by id. Each method builds a lambda that sets the HTTP method, URL
 * and optional body on a Ktor request builder, plus a TypeData for its full generic return type.
 * Both go to one shared converter helper, which runs the request and converts the reply.
 */
package com.lansavik.foundation.service.mailstorage.api

import com.lansavik.foundation.service.mailstorage.model.MailStorageRemoteFile
import com.lansavik.foundation.service.mailstorage.model.MailStorageUploadIdentifier
import com.lansavik.foundation.service.pubcontact.model.ApiBase

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import de.jensklingenberg.ktorfit.internal.TypeData

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.content.OutgoingContent
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfoImpl

import kotlin.reflect.javaType
import kotlin.reflect.typeOf

import kotlinx.serialization.json.JsonObject

/**
 * Needed because KType.javaType, used for each return type, is marked experimental in the standard
 * library.
 */
@OptIn(ExperimentalStdlibApi::class)
public class _MailboxStorageApiImpl(
    private val _ktorfit: Ktorfit,
) : MailboxStorageApi {
    /**
     * Built once from the same Ktorfit instance, so all three calls share its setup.
     */
    private val _converter: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend fun uploadPrepare(outgoingContent: OutgoingContent):
        Response<ApiBase<List<MailStorageUploadIdentifier>>> {
            // The converter applies this to its request builder. The path is appended to the base
            // URL by plain string concatenation, so the base URL needs its own trailing slash or
            // the segments run together.
            val _ext: HttpRequestBuilder.() -> Unit = {
                this.method = HttpMethod.parse("POST")
                val _urlString: URLBuilder.(URLBuilder) -> Unit = {
                    this.takeFrom(_ktorfit.baseUrl + "api/v1/files/upload/prepare")
                }
                this.url(_urlString)
                this.setBody(outgoingContent)
            }
            // typeOf keeps the nested type arguments, which the converter needs to deserialize
            // ApiBase<List<...>> rather than a bare Response.
            val returnTypeToken = typeOf<Response<ApiBase<List<MailStorageUploadIdentifier>>>>()
            val _returnTypeInfo =
                typeInfoImpl(returnTypeToken.javaType, Response::class, returnTypeToken)
            // The qualified type name string is paired with the runtime type info to describe the
            // expected result.
            val _typeData =
                TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlin.collections.List<com.lansavik.foundation.service.mailstorage.model.MailStorageUploadIdentifier>>>",
                    _returnTypeInfo)
            // The !! turns a null result from the converter into a NullPointerException instead of
            // passing null to the caller.
            return _converter.suspendRequest<Response<ApiBase<List<MailStorageUploadIdentifier>>>, Any>(_typeData,
                _ext)!!
        }

    /**
     * Same flow as uploadPrepare, but the multipart form itself is the request body and the items
     * come back as MailStorageRemoteFile.
     */
    override suspend fun fileUpload(map: MultiPartFormDataContent):
        Response<ApiBase<List<MailStorageRemoteFile>>> {
            val _ext: HttpRequestBuilder.() -> Unit = {
                this.method = HttpMethod.parse("POST")
                val _urlString: URLBuilder.(URLBuilder) -> Unit = {
                    this.takeFrom(_ktorfit.baseUrl + "api/v1/files/upload")
                }
                this.url(_urlString)
                this.setBody(map)
            }
            val returnTypeToken = typeOf<Response<ApiBase<List<MailStorageRemoteFile>>>>()
            val _returnTypeInfo =
                typeInfoImpl(returnTypeToken.javaType, Response::class, returnTypeToken)
            val _typeData =
                TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlin.collections.List<com.lansavik.foundation.service.mailstorage.model.MailStorageRemoteFile>>>",
                    _returnTypeInfo)
            return _converter.suspendRequest<Response<ApiBase<List<MailStorageRemoteFile>>>, Any>(_typeData,
                _ext)!!
        }

    override suspend fun fileDelete(fileId: String): Response<ApiBase<JsonObject>> {
        // DELETE sends no body; only the method and URL are set.
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("DELETE")
            val _urlString: URLBuilder.(URLBuilder) -> Unit = {
                this.takeFrom(_ktorfit.baseUrl + ("api/v1/files/" +
                    "${"$fileId".encodeURLPath()}"))
            }
            this.url(_urlString)
        }
        val returnTypeToken = typeOf<Response<ApiBase<JsonObject>>>()
        val _returnTypeInfo = typeInfoImpl(returnTypeToken.javaType, Response::class, returnTypeToken)
        val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlinx.serialization.json.JsonObject>>",
            _returnTypeInfo)
        return _converter.suspendRequest<Response<ApiBase<JsonObject>>, Any>(_typeData, _ext)!!
    }
}
