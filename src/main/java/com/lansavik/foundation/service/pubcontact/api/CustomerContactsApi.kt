/*
 * Declares the contact service's HTTP endpoints as a Ktorfit interface: contacts, counts, change
 * history, categories and favorites, each a suspend call returning a Ktorfit Response. Every
 * response except counts wraps its payload in ApiBase. Deletion has two stages: the same delete
 * paths are reused with an actually=true query to delete permanently, and separate restore and
 * empty-trash calls cover the rest. Several lookups share the GET contact path and differ only in
 * which query parameters they send, so the query set decides what the server returns.
 */
package com.lansavik.foundation.service.pubcontact.api

import com.lansavik.foundation.model.customercontact.CustomerContactExtendCategory
import com.lansavik.foundation.model.customercontact.CustomerContactListUser
import com.lansavik.foundation.model.customercontact.CustomerContactRawHistory
import com.lansavik.foundation.model.customercontact.CustomerContactUser
import com.lansavik.foundation.service.pubcontact.model.ApiBase
import com.lansavik.foundation.service.pubcontact.model.CustomerContactCountResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactCreateCategoryResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactCreateUserResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactDeleteCategoryResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactDeleteUserBulkResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactDeleteUserResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactEmptyTrashResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactRestoreUserBulkResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactRestoreUserResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactUpdateCategoryResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactUpdateFavoriteResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactUpdateUserResponse

import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.DELETE
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.HTTP
import de.jensklingenberg.ktorfit.http.Multipart
import de.jensklingenberg.ktorfit.http.PATCH
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.PUT
import de.jensklingenberg.ktorfit.http.Path
import de.jensklingenberg.ktorfit.http.Query

import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.http.content.OutgoingContent

/**
 * Ktorfit generates the implementation; Kotlin default values on these parameters apply when
 * callers omit arguments, so those query values are still sent unless the parameter is nullable
 * and left null.
 */
interface CustomerContactsApi {
    // General

    @Multipart
    @POST("contact")
    suspend fun createUser(@Body map: MultiPartFormDataContent): Response<ApiBase<CustomerContactCreateUserResponse>>

    /**
     * The only endpoint here whose response type is not wrapped in ApiBase.
     */
    @GET("contact/counts")
    suspend fun counts(): Response<CustomerContactCountResponse>

    /**
     * Same path, body type and response type as mergeUser; the two differ only in using PUT
     * instead of PATCH.
     */
    @PUT("contact/{user_id}")
    suspend fun updateUser(
        @Path("user_id") userId: Long,
        @Body map: MultiPartFormDataContent
    ): Response<ApiBase<CustomerContactUpdateUserResponse>>

    /**
     * Sends PATCH to the same contact path used by updateUser and returns the same response type.
     */
    @PATCH("contact/{user_id}")
    suspend fun mergeUser(
        @Path("user_id") userId: Long,
        @Body map: MultiPartFormDataContent
    ): Response<ApiBase<CustomerContactUpdateUserResponse>>

    /**
     * Shares its path with permanentDeleteUser; without the actually query this request goes out
     * as a plain DELETE.
     */
    @DELETE("contact/{user_id}")
    suspend fun deleteUser(
        @Path("user_id") userId: Long
    ): Response<ApiBase<CustomerContactDeleteUserResponse>>

    /**
     * A DELETE that carries a body needs the generic HTTP annotation with hasBody set; callers
     * must build the OutgoingContent and pick its content type themselves.
     */
    @HTTP(method = "DELETE", path = "contact/bulk/delete", hasBody = true)
    suspend fun deleteUserBulk(
        @Body body: OutgoingContent
    ): Response<ApiBase<CustomerContactDeleteUserBulkResponse>>

    /**
     * Takes no arguments, so it names no contacts.
     */
    @DELETE("contact/empty")
    suspend fun emptyTrash(): Response<ApiBase<CustomerContactEmptyTrashResponse>>

    /**
     * Same path as deleteUser, but the non-null Boolean defaults to true, so actually=true is
     * always appended unless a caller passes false explicitly.
     */
    @DELETE("contact/{user_id}")
    suspend fun permanentDeleteUser(
        @Path("user_id") id: Long,
        @Query("actually") provider: Boolean = true
    ): Response<ApiBase<CustomerContactDeleteUserResponse>>

    /**
     * Same bulk delete path and body as deleteUserBulk, with actually=true appended by default.
     */
    @HTTP(method = "DELETE", path = "contact/bulk/delete", hasBody = true)
    suspend fun permanentDeleteUserBulk(
        @Body body: OutgoingContent,
        @Query("actually") provider: Boolean = true
    ): Response<ApiBase<CustomerContactDeleteUserBulkResponse>>

    /**
     * Uses the same numeric id that deleteUser takes in its path.
     */
    @POST("contact/restore/{user_id}")
    suspend fun restoreDeleteUser(
        @Path("user_id") id: Long
    ): Response<ApiBase<CustomerContactRestoreUserResponse>>

    /**
     * Bulk counterpart of restoreDeleteUser; the body format is left to the caller.
     */
    @POST("contact/bulk/restore")
    suspend fun restoreDeleteUserBulk(
        @Body body: OutgoingContent
    ): Response<ApiBase<CustomerContactRestoreUserBulkResponse>>


    /**
     * Sends only the email query, while findUserByEmail adds paging and brief on the same path;
     * this one decodes into the full CustomerContactUser type.
     */
    @GET("contact")
    suspend fun getUserByEmail(
        @Query("email") email: String? = null,
    ): Response<ApiBase<List<CustomerContactUser>>>

    /**
     * The optional deleted flag is sent only when non-null.
     */
    @GET("contact/{user_id}")
    suspend fun getUser(
        @Path("user_id") userId: Long,
        @Query("deleted") deletedUser: Boolean? = null
    ): Response<ApiBase<CustomerContactUser>>

    /**
     * Paging uses offset and limit; with the default limit of 30, the second page is offset=30,
     * limit=30.
     */
    @GET("contact")
    suspend fun findUserByEmail(
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 30,
        @Query("brief") brief: Boolean = true,
        @Query("email") email: String? = null,
    ): Response<ApiBase<List<CustomerContactListUser>>>

    /**
     * A List query parameter is sent as repeated keys, for example email=a&email=b, so several
     * emails and phones go out in one request.
     */
    @GET("contact")
    suspend fun findDuplicateUsers(
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 30,
        @Query("brief") brief: Boolean = true,
        @Query("sort") sort: String? = null,
        @Query("order") order: String? = null,
        @Query("email") emails: List<String>? = null,
        @Query("phone") phones: List<String>? = null
    ): Response<ApiBase<List<CustomerContactListUser>>>

    /**
     * Same path as browseUsers, but deleted defaults to true here.
     */
    @GET("contact")
    suspend fun browseDeletedUsers(
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 30,
        @Query("sort") sort: String? = null,
        @Query("order") order: String? = null,
        @Query("deleted") deleted: Boolean = true,
    ): Response<ApiBase<List<CustomerContactListUser>>>


    /**
     * deleted is a non-null Boolean defaulting to false, so every call sends deleted=false unless
     * it is overridden.
     */
    @GET("contact")
    suspend fun browseUsers(
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 30,
        @Query("brief") brief: Boolean = false,
        @Query("search") search: String? = null,
        @Query("fsearch") fsearch: String? = null,
        @Query("phone") phone: String? = null,
        @Query("email") email: String? = null,
        @Query("sort") sort: String? = null,
        @Query("order") order: String? = null,
        @Query("category") category: Int? = null,
        @Query("deleted") deleted: Boolean = false,
        @Query("ai") ai: Int? = null,
    ): Response<ApiBase<List<CustomerContactListUser>>>


    /**
     * Lists the contacts in a category under category/{id}, with the same offset, limit, sort and
     * order paging as the contact listings.
     */
    @GET("category/{id}")
    suspend fun browseUsersByCategory(
        @Path("id") id: Long,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 30,
        @Query("sort") sort: String? = null,
        @Query("order") order: String? = null
    ): Response<ApiBase<List<CustomerContactListUser>>>

    // Activity

    @GET("history/{user_id}")
    suspend fun getHistory(
        @Path("user_id") userId: Long,
        @Query("all_provider") provider: Boolean
    ): Response<ApiBase<List<CustomerContactRawHistory>>>


    // Category

    @GET("category")
    suspend fun browseCategory(
        @Query("order") order: String? = null
    ): Response<ApiBase<List<CustomerContactExtendCategory>>>

    /**
     * The request body is built by the caller as OutgoingContent rather than as a multipart map.
     */
    @POST("category")
    suspend fun createCategory(
        @Body body: OutgoingContent
    ): Response<ApiBase<CustomerContactCreateCategoryResponse>>

    /**
     * Same id in the path as deleteCategory, with a caller-built body.
     */
    @PUT("category/{id}")
    suspend fun updateCategory(
        @Path("id") id: Long,
        @Body body: OutgoingContent
    ): Response<ApiBase<CustomerContactUpdateCategoryResponse>>

    /**
     * Category counterpart of deleteUser; it has no bulk or permanent variant here.
     */
    @DELETE("category/{id}")
    suspend fun deleteCategory(
        @Path("id") id: Long
    ): Response<ApiBase<CustomerContactDeleteCategoryResponse>>


    // Favorites

    @DELETE("favorite/{id}")
    suspend fun deleteFavorite(
        @Path("id") id: Long
    ): Response<ApiBase<CustomerContactUpdateFavoriteResponse>>

    /**
     * Uses the same HTTP hasBody form as the contact bulk deletes, because the body travels on a
     * DELETE.
     */
    @HTTP(method = "DELETE", path = "favorite/bulk/delete", hasBody = true)
    suspend fun deleteFavoriteBulk(
        @Body body: OutgoingContent
    ): Response<ApiBase<CustomerContactUpdateFavoriteResponse>>

    /**
     * Uses POST on the same favorite/{id} path that deleteFavorite uses for DELETE.
     */
    @POST("favorite/{id}")
    suspend fun addFavorite(
        @Path("id") id: Long
    ): Response<ApiBase<CustomerContactUpdateFavoriteResponse>>

    /**
     * The bulk add and the bulk delete both return CustomerContactUpdateFavoriteResponse.
     */
    @POST("favorite/bulk/add")
    suspend fun addFavoriteBulk(
        @Body body: OutgoingContent
    ): Response<ApiBase<CustomerContactUpdateFavoriteResponse>>

    /**
     * Same path as browseFavoritesUsers, but it sends only paging and sort parameters.
     */
    @GET("favorite")
    suspend fun browseFavoriteUsers(
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 30,
        @Query("sort") sort: String? = null,
        @Query("order") order: String? = null,
    ): Response<ApiBase<List<CustomerContactListUser>>>

    /**
     * Adds brief, search, phone and email filters to the favorite listing; brief defaults to
     * false, so brief=false is always sent.
     */
    @GET("favorite")
    suspend fun browseFavoritesUsers(
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 30,
        @Query("brief") brief: Boolean = false,
        @Query("search") search: String? = null,
        @Query("phone") phone: String? = null,
        @Query("email") email: String? = null,
        @Query("sort") sort: String? = null,
        @Query("order") order: String? = null,
    ): Response<ApiBase<List<CustomerContactListUser>>>
}
