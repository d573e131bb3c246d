/*
 * Declares the suspending contract for a customer-contact store. It covers totals, paged browsing
 * and search, single-record lookups, writes with an optional photo, a trash flow, per-contact
 * history, favorites, and a factory for a category manager. Deleting moves contacts to trash: from
 * there they can be restored, removed for good one by one, or cleared all at once with emptyTrash.
 * Every suspend member declares ServiceErrorException and NFErrorException through @Throws. In
 * Kotlin that annotation only affects how Java callers see these methods; Kotlin callers are not
 * forced to catch anything.
 */
package com.lansavik.foundation.service.pubcontact.manager

import com.lansavik.foundation.exception.NFErrorException
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.browse.BrowseCustomerQueryParams
import com.lansavik.foundation.model.browse.BrowseQueryParams
import com.lansavik.foundation.model.browse.BrowseResult
import com.lansavik.foundation.model.customercontact.CustomerContactCount
import com.lansavik.foundation.model.customercontact.CustomerContactHistory
import com.lansavik.foundation.model.customercontact.CustomerContactListUser
import com.lansavik.foundation.model.customercontact.CustomerContactSimpleUser
import com.lansavik.foundation.model.customercontact.CustomerContactUploadPhoto
import com.lansavik.foundation.model.customercontact.CustomerContactUser
import com.lansavik.foundation.model.customercontact.CustomerRestoreResult

/**
 * Implementations decide the backing store; NoCustomerContactManagerImpl below is one that answers
 * without any store.
 */
interface CustomerContactManager {

    /**
     * Returns a single CustomerContactCount aggregate rather than paging through records.
     */
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun totalCounts(): CustomerContactCount

    /**
     * The browse and find methods share BrowseQueryParams for paging and all return a BrowseResult
     * of list-level users, so callers can render any of them the same way.
     */
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun browseUsers(queryParam: BrowseQueryParams): BrowseResult<CustomerContactListUser>
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun browseUsersByCategory(queryParam: BrowseQueryParams, categoryId: Long): BrowseResult<CustomerContactListUser>
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun browseFavoritesUsers(queryParam: BrowseQueryParams): BrowseResult<CustomerContactListUser>
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun browseTrashUsers(queryParam: BrowseQueryParams): BrowseResult<CustomerContactListUser>
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun findUsers(queryParam: BrowseQueryParams): BrowseResult<CustomerContactListUser>
    /**
     * Takes the customer-specific BrowseCustomerQueryParams instead of the plain BrowseQueryParams
     * used by the other searches.
     */
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun findUsersWithOptions(queryParam: BrowseCustomerQueryParams): BrowseResult<CustomerContactListUser>
    /**
     * Returns lightweight CustomerContactSimpleUser entries, while getUserByEmail returns full
     * CustomerContactUser records for the same kind of lookup; both return a list, so zero or
     * several matches are possible.
     */
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun findUsersByEmail(email: String): List<CustomerContactSimpleUser>

    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun getUser(userId: Long): CustomerContactUser
    /**
     * Fetches a contact by id from the trash side, separate from getUser.
     */
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun getDeletedUser(userId: Long): CustomerContactUser
    /**
     * Takes a whole user object rather than an id, so it can be checked before that user is saved.
     */
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun findDuplicateUsers(user: CustomerContactUser): List<CustomerContactListUser>
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun getUserByEmail(email: String): List<CustomerContactUser>

    /**
     * Returns the new contact's id as a Long; photo is nullable, so a contact can be created
     * without one.
     */
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun createUser(user: CustomerContactUser, photo: CustomerContactUploadPhoto?): Long
    /**
     * updateUser, replaceUser and mergeUser share the same signature and report success as a
     * Boolean.
     */
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun updateUser(userId: Long, user: CustomerContactUser, photo: CustomerContactUploadPhoto?): Boolean
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun replaceUser(userId: Long, user: CustomerContactUser, photo: CustomerContactUploadPhoto?): Boolean
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun mergeUser(userId: Long, user: CustomerContactUser, photo: CustomerContactUploadPhoto?): Boolean
    /**
     * Single-contact operations take a Long id, while the bulk variants take List<Int>, so callers
     * must convert ids when switching between them.
     */
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun deleteUser(userId: Long): Boolean
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun deleteUserBulk(userIds: List<Int>): Boolean
    /**
     * Removal for good, as opposed to deleteUser; the bulk form follows below.
     */
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun permanentDeletedUser(userId: Long): Boolean
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun permanentDeletedUserBulk(userIds: List<Int>): Boolean

    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun emptyTrash(): Boolean
    /**
     * Restores return a CustomerRestoreResult rather than a Boolean, in both the single and bulk
     * forms.
     */
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun restoreDeletedUser(userId: Long): CustomerRestoreResult
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun restoreDeletedUserBulk(userIds: List<Int>): CustomerRestoreResult

    /**
     * allProvider widens or narrows which history entries come back; the result is a plain list
     * with no paging.
     */
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun getHistory(
        userId: Long,
        allProvider: Boolean
    ): List<CustomerContactHistory>

    /**
     * favorite sets the flag to the given value rather than toggling it.
     */
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun updateFavorites(userId: Long, favorite: Boolean): Boolean
    @Throws(ServiceErrorException::class, NFErrorException::class)
    suspend fun updateFavoritesBulk(userIds: List<Int>, favorite: Boolean): Boolean

    fun createCategoryManager(): CustomerContactCategoryManager

}
