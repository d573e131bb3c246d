/*
 * Declares the member mailbox service's HTTP endpoints for Ktorfit. Each method pairs an HTTP verb
 * with a path under api/v1/member, relative to the client's base URL, covering info, aliases,
 * forwarding, filters, password, access control lists and vacation. Request bodies arrive as
 * ready-made OutgoingContent, so callers serialise them before the call. Most results come back
 * wrapped in Ktorfit's Response with a typed body, while reorderFilterRule and changeAppPassword
 * return the raw HttpResponse. Ktorfit.createMailboxApi supplies the implementation.
 */
package com.lansavik.foundation.service.mailbox.api

import com.lansavik.foundation.model.mailbox.OfficeMailAclInternal
import com.lansavik.foundation.model.mailbox.OfficeMailAlias
import com.lansavik.foundation.model.mailbox.OfficeMailFilterInternal
import com.lansavik.foundation.model.mailbox.OfficeMailForwardInternal
import com.lansavik.foundation.model.mailbox.OfficeMailMailbox
import com.lansavik.foundation.model.mailbox.OfficeMailRecipient
import com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal

import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.DELETE
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.PUT
import de.jensklingenberg.ktorfit.http.Path
import de.jensklingenberg.ktorfit.http.Query

import io.ktor.client.statement.HttpResponse
import io.ktor.http.content.OutgoingContent

/**
 * Internal, so only this module can call it or obtain it through Ktorfit.createMailboxApi.
 */
internal interface MailboxApi {
    //
    // info
    //
    @GET("api/v1/member")
    suspend fun getMailboxInfo(): Response<OfficeMailMailbox>

    /**
     * Sends the filter as the str query parameter and returns the matching recipients as a list.
     */
    @GET("api/v1/member/recipients")
    suspend fun searchMember(
        @Query("str") filter: String,
    ): Response<List<OfficeMailRecipient>>

    //
    // aliases
    //
    @GET("api/v1/member/aliases")
    suspend fun getAliases(): Response<List<OfficeMailAlias>>

    @POST("api/v1/member/aliases")
    suspend fun createAlias(
        @Body body: OutgoingContent
    ): Response<OfficeMailAlias>

    /**
     * The id goes into the path, so each alias is addressed by its numeric identifier; filters and
     * ACL entries follow the same pattern.
     */
    @PUT("api/v1/member/aliases/{id}")
    suspend fun updateAlias(
        @Path("id") id: Long,
        @Body body: OutgoingContent
    ): Response<OfficeMailAlias>

    @DELETE("api/v1/member/aliases/{id}")
    suspend fun deleteAlias(
        @Path("id") id: Long,
    ): Response<OfficeMailAlias>

    //
    // forward
    //
    @GET("api/v1/member/forward")
    suspend fun getForwardRules(): Response<OfficeMailForwardInternal>

    /**
     * Forwarding is a single resource: create, update and delete share one path with POST, PUT and
     * DELETE, and none takes an id.
     */
    @POST("api/v1/member/forward")
    suspend fun createForwardRule(
        @Body body: OutgoingContent
    ): Response<OfficeMailForwardInternal>

    @PUT("api/v1/member/forward")
    suspend fun updateForwardRule(
        @Body body: OutgoingContent
    ): Response<OfficeMailForwardInternal>

    @DELETE("api/v1/member/forward")
    suspend fun deleteForwardRule(): Response<OfficeMailForwardInternal>

    //
    // filter
    //
    @GET("api/v1/member/filter")
    suspend fun getFilterRules(): Response<List<OfficeMailFilterInternal>>

    @POST("api/v1/member/filter")
    suspend fun createFilterRule(
        @Body body: OutgoingContent
    ): Response<OfficeMailFilterInternal>

    /**
     * Returns the bare HttpResponse, so the caller reads the status itself. The literal reorder
     * segment makes this a different URL from updateFilterRule's filter/{id}.
     */
    @PUT("api/v1/member/filter/reorder")
    suspend fun reorderFilterRule(
        @Body body: OutgoingContent
    ): HttpResponse

    @PUT("api/v1/member/filter/{id}")
    suspend fun updateFilterRule(
        @Path("id") id: Long,
        @Body body: OutgoingContent
    ): Response<OfficeMailFilterInternal>

    @DELETE("api/v1/member/filter/{id}")
    suspend fun deleteFilterRule(
        @Path("id") id: Long
    ): Response<OfficeMailFilterInternal>

    //
    // password
    //
    @PUT("api/v1/member/passwd")
    suspend fun changeAppPassword(
        @Body body: OutgoingContent
    ): HttpResponse

    //
    // acl
    //
    @POST("api/v1/member/acl")
    suspend fun createAccessControlList(
        @Body body: OutgoingContent
    ): Response<OfficeMailAclInternal>

    @DELETE("api/v1/member/acl/{id}")
    suspend fun deleteAccessControlList(
        @Path("id") id: Long
    ): Response<OfficeMailAclInternal>

    /**
     * Overloaded with the id version below. Lookup by name uses the find path with a name query
     * and yields one entry; lookup by id yields a list.
     */
    @GET("api/v1/member/acl/find")
    suspend fun findAccessControlList(
        @Query("name") name: String
    ): Response<OfficeMailAclInternal>

    @GET("api/v1/member/acl/{id}")
    suspend fun findAccessControlList(
        @Path("id") id: Long
    ): Response<List<OfficeMailAclInternal>>

    /**
     * type is nullable; when it is null the implementation sends no type parameter at all.
     */
    @GET("api/v1/member/acl")
    suspend fun getAccessControlList(
        @Query("type") type: Int?
    ): Response<List<OfficeMailAclInternal>>

    @PUT("api/v1/member/acl/{id}")
    suspend fun updateAccessControlList(
        @Path("id") id: Long,
        @Body body: OutgoingContent
    ): Response<OfficeMailAclInternal>

    //
    // vacation
    //
    @GET("api/v1/member/vacation")
    suspend fun getVacation(): Response<OfficeMailVacationInternal>

    /**
     * Vacation follows the same single-resource pattern as forwarding: one path, with the verb
     * choosing the action.
     */
    @POST("api/v1/member/vacation")
    suspend fun createVacation(
        @Body body: OutgoingContent
    ): Response<OfficeMailVacationInternal>

    @PUT("api/v1/member/vacation")
    suspend fun updateVacation(
        @Body body: OutgoingContent
    ): Response<OfficeMailVacationInternal>

    @DELETE("api/v1/member/vacation")
    suspend fun deleteVacation(): Response<OfficeMailVacationInternal>
}
