/*
 * Declares Ktorfit HTTP endpoints for exchanging a token, browsing spaces and pages, listing
 * bookmarked and shared documents, and setting a page's web sharing. Every path is relative, so
 * the base URL comes from the Ktorfit instance that builds this interface. Most calls return a
 * Response wrapper around a typed body, but the webshare call returns the raw HttpResponse,
 * leaving status handling to the caller.
 */
package com.lansavik.foundation.service.officenote.api

import com.lansavik.foundation.service.officenote.model.OfficeNoteWebShareRequest

import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Path
import de.jensklingenberg.ktorfit.http.Query

import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.statement.HttpResponse

interface OfficeNoteApi {

    /**
     * The token request is form-encoded, with the caller building the fields as FormDataContent.
     */
    @POST("token")
    suspend fun getAccessToken(@Body body: FormDataContent): Response<OfficeNoteAuthResponse>

    @GET("documents/spaces")
    suspend fun getSpaces(): Response<SpacesResponse>

    /**
     * Null query arguments are left out of the request, so a call with no arguments asks for pages
     * without a space or parent filter.
     */
    @GET("documents/pages")
    suspend fun getPages(
        @Query("space_uuid") spaceUuid: String? = null,
        @Query("parent_id") parentId: String? = null
    ): Response<PagesResponse>

    @GET("documents/bookmark")
    suspend fun getDocumentsBookmark(
        @Query("cursor") cursor: String? = null,
        @Query("space_uuid") spaceUuid: String? = null,
        @Query("page_uuid") pageUuid: String? = null
    ): Response<OfficeNoteDocumentsBookmarkResponse>

    @GET("documents/page/{page_uuid}")
    suspend fun getPageDetail(
        @Path("page_uuid") pageUuid: String
    ): Response<OfficeNotePageDetailResponse>

    @POST("documents/page/{page_uuid}/webshare")
    suspend fun setPageWebShare(
        @Path("page_uuid") pageUuid: String,
        @Body request: OfficeNoteWebShareRequest
    ): HttpResponse

    /**
     * The public and company listings share one response type and are paged by passing back a
     * cursor.
     */
    @GET("documents/shared/public")
    suspend fun getPublicDocuments(
        @Query("cursor") cursor: String? = null
    ): Response<OfficeNoteSharedDocumentsResponse>

    @GET("documents/shared/company")
    suspend fun getCompanyDocuments(
        @Query("cursor") cursor: String? = null
    ): Response<OfficeNoteSharedDocumentsResponse>
}
