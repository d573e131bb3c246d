/*
 * Implements the contact-manager contract as a stateless singleton that answers without any
 * backing store. Browse and search calls return an empty BrowseResult with false and 0. Email
 * lookups and history return empty lists. Writes, deletes, favorites and emptyTrash return false,
 * and createUser returns -1 instead of an id. Members that must produce a specific record, a
 * restore result, a merge outcome or a category manager delegate to NFDebug.shouldNotBeHere()
 * instead.
 */
package com.lansavik.foundation.service.pubcontact.manager

import com.lansavik.foundation.NFDebug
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

object NoCustomerContactManagerImpl : CustomerContactManager {

    /**
     * All four counts are zero, which matches the empty browse results below.
     */
    override suspend fun totalCounts() = CustomerContactCount(0, 0, 0, 0)

    /**
     * Every browse and find variant returns the same empty page regardless of the query or
     * categoryId passed in.
     */
    override suspend fun browseUsers(queryParam: BrowseQueryParams) = BrowseResult(emptyList<CustomerContactListUser>(), false, 0)

    override suspend fun findUsers(queryParam: BrowseQueryParams) = BrowseResult(emptyList<CustomerContactListUser>(), false, 0)
    override suspend fun findUsersWithOptions(queryParam: BrowseCustomerQueryParams) = BrowseResult(emptyList<CustomerContactListUser>(), false, 0)
    override suspend fun browseUsersByCategory(queryParam: BrowseQueryParams, categoryId: Long) = BrowseResult(emptyList<CustomerContactListUser>(), false, 0)
    override suspend fun browseFavoritesUsers(queryParam: BrowseQueryParams) = BrowseResult(emptyList<CustomerContactListUser>(), false, 0)
    override suspend fun browseTrashUsers(queryParam: BrowseQueryParams) = BrowseResult(emptyList<CustomerContactListUser>(), false, 0)

    /**
     * Both favorite updates report failure whatever ids or flag are given.
     */
    override suspend fun updateFavorites(userId: Long, favorite: Boolean) = false
    override suspend fun updateFavoritesBulk(userIds: List<Int>, favorite: Boolean): Boolean = false

    /**
     * These lookups have no empty value of their type to return, so they route to
     * NFDebug.shouldNotBeHere(); callers should not rely on them with this implementation.
     */
    override suspend fun getUser(userId: Long): CustomerContactUser = NFDebug.shouldNotBeHere()
    override suspend fun getDeletedUser(userId: Long): CustomerContactUser = NFDebug.shouldNotBeHere()
    override suspend fun findDuplicateUsers(user: CustomerContactUser): List<CustomerContactListUser> = NFDebug.shouldNotBeHere()

    /**
     * Unlike updateUser and replaceUser, which return false, merge goes through
     * NFDebug.shouldNotBeHere().
     */
    override suspend fun mergeUser(userId: Long, user: CustomerContactUser, photo: CustomerContactUploadPhoto?): Boolean = NFDebug.shouldNotBeHere()

    override suspend fun getUserByEmail(email: String): List<CustomerContactUser> = emptyList()

    /**
     * -1 stands in the place of a created id, so code that stores the result should check it.
     */
    override suspend fun createUser(user: CustomerContactUser, photo: CustomerContactUploadPhoto?): Long = -1
    override suspend fun updateUser(userId: Long, user: CustomerContactUser, photo: CustomerContactUploadPhoto?): Boolean = false
    override suspend fun replaceUser(userId: Long, user: CustomerContactUser, photo: CustomerContactUploadPhoto?): Boolean = false

    /**
     * Soft delete, permanent delete and emptyTrash all return false, so nothing changes state.
     */
    override suspend fun deleteUser(userId: Long): Boolean = false
    override suspend fun deleteUserBulk(userIds: List<Int>): Boolean = false

    override suspend fun permanentDeletedUser(userId: Long): Boolean = false
    override suspend fun permanentDeletedUserBulk(userIds: List<Int>): Boolean = false

    override suspend fun emptyTrash(): Boolean = false
    /**
     * Restores return CustomerRestoreResult, which has no empty default here, so both go through
     * NFDebug.shouldNotBeHere().
     */
    override suspend fun restoreDeletedUser(userId: Long): CustomerRestoreResult = NFDebug.shouldNotBeHere()
    override suspend fun restoreDeletedUserBulk(userIds: List<Int>): CustomerRestoreResult = NFDebug.shouldNotBeHere()

    override suspend fun getHistory(userId: Long, allProvider: Boolean): List<CustomerContactHistory> = emptyList()

    /**
     * Callers that need categories cannot get a category manager from this object.
     */
    override fun createCategoryManager(): CustomerContactCategoryManager = NFDebug.shouldNotBeHere()

    override suspend fun findUsersByEmail(email: String): List<CustomerContactSimpleUser> = emptyList()
}
