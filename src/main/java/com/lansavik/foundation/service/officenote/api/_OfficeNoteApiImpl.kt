/*
 * Implements OfficeNoteApi by turning each call into an HTTP request against the Ktorfit
 * instance's base URL and passing it to one shared converter helper. Each method builds a
 * request-builder lambda that sets the method, URL, optional query parameters and body. It pairs
 * that lambda with TypeData describing the expected return type, then awaits suspendRequest. The
 * converter created in the constructor is the only state the methods share, and the methods can be
 * called in any order.
 */
package com.lansavik.foundation.service.officenote.api

import com.lansavik.foundation.service.officenote.model.OfficeNoteWebShareRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import de.jensklingenberg.ktorfit.internal.TypeData

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.statement.HttpResponse
import io.ktor.http.encodeURLPath
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _OfficeNoteApiImpl(
    private val _ktorfit: Ktorfit,
) : OfficeNoteApi {
    /**
     * Built once from the same Ktorfit instance and reused by every method to send the request and
     * convert the reply into the type named in each method's TypeData.
     */
    private val _converter: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend fun getAccessToken(body: FormDataContent): Response<OfficeNoteAuthResponse> {
        // The lambda only describes the request and is handed to the converter rather than run
        // here; the method arguments it uses are captured in its closure.
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            this.url {
                takeFrom(_ktorfit.baseUrl + "token")
            }
            setBody(body)
        }

        // The fully qualified type string and the runtime typeInfo describe the same Response
        // type, and both must be changed together if the return type changes.
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.officenote.api.OfficeNoteAuthResponse>",
            typeInfo<Response<OfficeNoteAuthResponse>>(),
        )
        // The non-null assertion makes a null result from the converter throw
        // NullPointerException, because the declared return type cannot be null.
        return _converter.suspendRequest<Response<OfficeNoteAuthResponse>, Any>(_typeData, _ext)!!
    }

    override suspend fun getSpaces(): Response<SpacesResponse> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("GET")
            this.url {
                takeFrom(_ktorfit.baseUrl + "documents/spaces")
            }
        }

        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.officenote.api.SpacesResponse>",
            typeInfo<Response<SpacesResponse>>(),
        )
        return _converter.suspendRequest<Response<SpacesResponse>, Any>(_typeData, _ext)!!
    }

    override suspend fun getPages(spaceUuid: String?, parentId: String?): Response<PagesResponse> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("GET")
            this.url {
                takeFrom(_ktorfit.baseUrl + "documents/pages")
                // A null argument leaves its parameter out entirely; for example, getPages(null,
                // "7") requests documents/pages?parent_id=7 with no space_uuid.
                if (spaceUuid != null) { parameter("space_uuid", spaceUuid.toString()) }
                if (parentId != null) { parameter("parent_id", parentId.toString()) }
            }
        }

        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.officenote.api.PagesResponse>",
            typeInfo<Response<PagesResponse>>(),
        )
        return _converter.suspendRequest<Response<PagesResponse>, Any>(_typeData, _ext)!!
    }

    override suspend fun getDocumentsBookmark(
        cursor: String?,
        spaceUuid: String?,
        pageUuid: String?,
    ): Response<OfficeNoteDocumentsBookmarkResponse> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("GET")
            this.url {
                takeFrom(_ktorfit.baseUrl + "documents/bookmark")
                // The cursor is passed through unchanged, and a null cursor sends no cursor
                // parameter at all.
                if (cursor != null) { parameter("cursor", cursor.toString()) }
                if (spaceUuid != null) { parameter("space_uuid", spaceUuid.toString()) }
                if (pageUuid != null) { parameter("page_uuid", pageUuid.toString()) }
            }
        }

        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.officenote.api.OfficeNoteDocumentsBookmarkResponse>",
            typeInfo<Response<OfficeNoteDocumentsBookmarkResponse>>(),
        )
        return _converter.suspendRequest<Response<OfficeNoteDocumentsBookmarkResponse>, Any>(_typeData, _ext)!!
    }

    override suspend fun getPageDetail(pageUuid: String): Response<OfficeNotePageDetailResponse> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("GET")
            this.url {
                // The page id is percent-encoded before it is placed in the path, so an id
                // containing a space is sent with %20 in its place.
                takeFrom(_ktorfit.baseUrl + "documents/page/${pageUuid.encodeURLPath()}")
            }
        }

        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.officenote.api.OfficeNotePageDetailResponse>",
            typeInfo<Response<OfficeNotePageDetailResponse>>(),
        )
        return _converter.suspendRequest<Response<OfficeNotePageDetailResponse>, Any>(_typeData, _ext)!!
    }

    override suspend fun setPageWebShare(pageUuid: String, request: OfficeNoteWebShareRequest): HttpResponse {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            this.url {
                // The encoded page id sits between documents/page/ and the /webshare suffix, and
                // the request object becomes the POST body.
                takeFrom(_ktorfit.baseUrl + "documents/page/${pageUuid.encodeURLPath()}/webshare")
            }
            setBody(request)
        }

        // The type is a plain HttpResponse with no Response wrapper, so the caller reads the
        // status and body itself.
        val _typeData = TypeData.createTypeData(
            "io.ktor.client.statement.HttpResponse",
            typeInfo<HttpResponse>(),
        )
        return _converter.suspendRequest<HttpResponse, Any>(_typeData, _ext)!!
    }

    override suspend fun getPublicDocuments(cursor: String?): Response<OfficeNoteSharedDocumentsResponse> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("GET")
            this.url {
                // Public and company listings differ only in their last path segment, and both
                // decode into OfficeNoteSharedDocumentsResponse.
                takeFrom(_ktorfit.baseUrl + "documents/shared/public")
                if (cursor != null) { parameter("cursor", cursor.toString()) }
            }
        }

        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.officenote.api.OfficeNoteSharedDocumentsResponse>",
            typeInfo<Response<OfficeNoteSharedDocumentsResponse>>(),
        )
        return _converter.suspendRequest<Response<OfficeNoteSharedDocumentsResponse>, Any>(_typeData, _ext)!!
    }

    override suspend fun getCompanyDocuments(cursor: String?): Response<OfficeNoteSharedDocumentsResponse> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("GET")
            this.url {
                // The same cursor rule as the public listing applies: null omits the parameter.
                takeFrom(_ktorfit.baseUrl + "documents/shared/company")
                if (cursor != null) { parameter("cursor", cursor.toString()) }
            }
        }

        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.officenote.api.OfficeNoteSharedDocumentsResponse>",
            typeInfo<Response<OfficeNoteSharedDocumentsResponse>>(),
        )
        return _converter.suspendRequest<Response<OfficeNoteSharedDocumentsResponse>, Any>(_typeData, _ext)!!
    }
}
