/*
 * Implements CustomerContactManager by turning each call into a one-shot job built from the shared
 * endpoint, logger and appInfo, then running it with the stored credential. Most methods create a
 * fresh job and rethrow failures through handleServiceException, so callers see the mapped
 * exception rather than the raw one. The favorite updates instead log and return false, and the
 * email search logs and returns an empty list. The paged browse and find methods turn a page with
 * no items into BrowseResult(emptyList(), false, 0), and the two option-based finds do the same
 * for CustomerContactCanNotFound. The class holds no mutable state, so its calls need no
 * particular order, except that replaceUser itself reads the stored user before updating it.
 */
package com.lansavik.foundation.service.pubcontact.manager

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.extension.handleServiceException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.browse.BrowseCustomerQueryParams
import com.lansavik.foundation.model.browse.BrowseQueryParams
import com.lansavik.foundation.model.browse.BrowseResult
import com.lansavik.foundation.model.customercontact.CustomerContactCount
import com.lansavik.foundation.model.customercontact.CustomerContactHistory
import com.lansavik.foundation.model.customercontact.CustomerContactListUser
import com.lansavik.foundation.model.customercontact.CustomerContactNote
import com.lansavik.foundation.model.customercontact.CustomerContactNoteAction
import com.lansavik.foundation.model.customercontact.CustomerContactSimpleUser
import com.lansavik.foundation.model.customercontact.CustomerContactUploadPhoto
import com.lansavik.foundation.model.customercontact.CustomerContactUser
import com.lansavik.foundation.model.customercontact.CustomerRestoreResult
import com.lansavik.foundation.service.pubcontact.job.BaseBrowseCustomerUser
import com.lansavik.foundation.service.pubcontact.job.JobBrowseCustomerUser
import com.lansavik.foundation.service.pubcontact.job.JobBrowseDeletedCustomerUser
import com.lansavik.foundation.service.pubcontact.job.JobBrowseFavoritesCustomerUser
import com.lansavik.foundation.service.pubcontact.job.JobBrowsePublicUserByCategory
import com.lansavik.foundation.service.pubcontact.job.JobCreateCustomerUser
import com.lansavik.foundation.service.pubcontact.job.JobCustomerCount
import com.lansavik.foundation.service.pubcontact.job.JobDeleteCustomerUser
import com.lansavik.foundation.service.pubcontact.job.JobDeleteCustomerUserBulk
import com.lansavik.foundation.service.pubcontact.job.JobEmptyCustomerTrash
import com.lansavik.foundation.service.pubcontact.job.JobFindDuplicateUsers
import com.lansavik.foundation.service.pubcontact.job.JobGetByEmailCustomerUser
import com.lansavik.foundation.service.pubcontact.job.JobGetByIdCustomerUser
import com.lansavik.foundation.service.pubcontact.job.JobMergeCustomerUser
import com.lansavik.foundation.service.pubcontact.job.JobPermanentDeleteCustomerUser
import com.lansavik.foundation.service.pubcontact.job.JobPermanentDeleteCustomerUserBulk
import com.lansavik.foundation.service.pubcontact.job.JobRestoreDeleteCustomerUser
import com.lansavik.foundation.service.pubcontact.job.JobRestoreDeleteCustomerUserBulk
import com.lansavik.foundation.service.pubcontact.job.JobUpdateCustomerUser
import com.lansavik.foundation.service.pubcontact.job.JobUpdateFavoriteCustomerUser
import com.lansavik.foundation.service.pubcontact.job.JobUpdateFavoriteCustomerUserBulk
import com.lansavik.foundation.service.pubcontact.job.find.JobBrowseFindCustomerUser
import com.lansavik.foundation.service.pubcontact.job.find.JobBrowseFindPublicUser
import com.lansavik.foundation.service.pubcontact.job.find.JobFindByEmailCustomerUser
import com.lansavik.foundation.service.pubcontact.job.history.JobHistoryCustomerContacts

import java.util.concurrent.CancellationException

/**
 * All four constructor values are fixed for the manager's lifetime. Every job receives the
 * endpoint, logger and appInfo, and the credential is passed separately to each execute call, so
 * one manager always acts for one credential.
 */
internal class CustomerContactManagerImpl (
    private val endpoint: String,
    private val logger: Logger,
    private val appInfo: AppInfo,
    private val credential: ServiceCredential
) : CustomerContactManager {

    /**
     * The count job needs no input, so Unit is passed as its parameter. Any failure is mapped by
     * handleServiceException and thrown rather than returned.
     */
    override suspend fun totalCounts(): CustomerContactCount {
        val job = JobCustomerCount(endpoint, logger, appInfo)
        return try {
            job.execute(credential = credential, param = Unit)
        } catch (e : Exception) {
            throw e.handleServiceException(logger)
        }
    }

    /**
     * Browses the general contact list with the caller's paging and query values wrapped in
     * BaseBrowseCustomerUser.Param.
     */
    override suspend fun browseUsers(queryParam: BrowseQueryParams): BrowseResult<CustomerContactListUser> {
        val job = JobBrowseCustomerUser(endpoint, logger, appInfo)
        try {
            val param = BaseBrowseCustomerUser.Param(queryParam)
            val result = job.execute(credential = credential, param = param)
            // A page with no items is replaced by a new result built with false and 0, so any
            // other values the job returned alongside an empty item list are dropped. For example,
            // a job result of empty items with true and 40 reaches the caller as empty, false, 0.
            return if (result.items.isEmpty()) {
                BrowseResult(emptyList(), false, 0)
            } else {
                result
            }
        } catch (e: Exception) {
            // Also prints the exception to standard output before handleServiceException maps it
            // and it is thrown.
            println("browseUsers e : $e")
            throw e.handleServiceException(logger)
        }
    }

    /**
     * Uses the same Param type as browseUsers, with the category id added as a second argument,
     * and applies the same empty-page replacement.
     */
    override suspend fun browseUsersByCategory(
        queryParam: BrowseQueryParams,
        categoryId: Long
    ): BrowseResult<CustomerContactListUser> {
        val job = JobBrowsePublicUserByCategory(endpoint, logger, appInfo)
        try {
            val param = BaseBrowseCustomerUser.Param(queryParam, categoryId)
            val result = job.execute(credential = credential, param = param)
            return if (result.items.isEmpty()) {
                BrowseResult(emptyList(), false, 0)
            } else {
                result
            }
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    /**
     * Unlike most methods, errors are not rethrown here. A CancellationException is rethrown so
     * coroutine cancellation still propagates, and any other exception is logged and turned into
     * false, so callers cannot tell a failed call from a job that itself returned false.
     */
    override suspend fun updateFavorites(userId: Long, favorite: Boolean): Boolean {
        val job = JobUpdateFavoriteCustomerUser(endpoint, logger, appInfo)
        return try {
            val param = JobUpdateFavoriteCustomerUser.Param(userId, favorite)
            job.execute(credential = credential, param = param)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e(e) { "Error service" }
            false
        }
    }

    /**
     * The bulk variant takes Int ids while the single variant takes a Long, and it follows the
     * same handling: cancellation is rethrown and other failures are logged and reported as false.
     */
    override suspend fun updateFavoritesBulk(userIds: List<Int>, favorite: Boolean): Boolean {
        val job = JobUpdateFavoriteCustomerUserBulk(endpoint, logger, appInfo)
        return try {
            val param = JobUpdateFavoriteCustomerUserBulk.Param(userIds, favorite)
            job.execute(credential = credential, param = param)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e(e) { "Error service" }
            false
        }
    }

    /**
     * Same flow as browseUsers but with the favorites browse job. An empty favorites page becomes
     * BrowseResult(emptyList(), false, 0).
     */
    override suspend fun browseFavoritesUsers(queryParam: BrowseQueryParams): BrowseResult<CustomerContactListUser> {
        val job = JobBrowseFavoritesCustomerUser(endpoint, logger, appInfo)
        try {
            val param = BaseBrowseCustomerUser.Param(queryParam)
            val result = job.execute(credential = credential, param = param)
            return if (result.items.isEmpty()) {
                BrowseResult(emptyList(), false, 0)
            } else {
                result
            }
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }
    /**
     * Browses deleted contacts through JobBrowseDeletedCustomerUser with the same Param wrapping
     * and empty-page replacement as the other browse methods.
     */
    override suspend fun browseTrashUsers(queryParam: BrowseQueryParams): BrowseResult<CustomerContactListUser> {
        val job = JobBrowseDeletedCustomerUser(endpoint, logger, appInfo)
        try {
            val param = BaseBrowseCustomerUser.Param(queryParam)
            val result = job.execute(credential = credential, param = param)
            return if (result.items.isEmpty()) {
                BrowseResult(emptyList(), false, 0)
            } else {
                result
            }
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }
    /**
     * Never throws from the job call, including on cancellation. Every failure yields an empty
     * list, so an empty result can mean no match or an error.
     */
    override suspend fun findUsersByEmail(email: String): List<CustomerContactSimpleUser> {
        val job = JobFindByEmailCustomerUser(endpoint, logger, appInfo)
        return try {
            job.execute(credential, email)
        } catch (e: ServiceErrorException) {
            // A not-found error is the expected "no match" case, so it returns an empty list
            // without logging. Other service errors are logged first.
            if (e.error == ServiceError.CustomerContactCanNotFound) {
                emptyList()
            } else {
                logger.e(e) { "Error service" }
                emptyList()
            }
        } catch (e: Exception) {
            // A CancellationException is not logged, though it still falls through to the empty
            // list below.
            if (e !is CancellationException) {
                logger.e(e) { "Error service" }
            }
            emptyList()
        }
    }

    /**
     * Searches with JobBrowseFindPublicUser and its own Param type. Unlike the plain browse
     * methods, a not-found error is treated as an empty page instead of a failure.
     */
    override suspend fun findUsers(queryParam: BrowseQueryParams): BrowseResult<CustomerContactListUser> {
        val job = JobBrowseFindPublicUser(endpoint, logger, appInfo)
        try {
            val param = JobBrowseFindPublicUser.Param(queryParam)
            val result = job.execute(credential = credential, param = param)
            return if (result.items.isEmpty()) {
                BrowseResult(emptyList(), false, 0)
            } else {
                result
            }
        } catch (e: ServiceErrorException) {
            // Only CustomerContactCanNotFound is mapped to an empty page. Every other
            // ServiceErrorException goes through handleServiceException and is thrown.
            if (e.error == ServiceError.CustomerContactCanNotFound) {
                return BrowseResult(emptyList(), false, 0)
            } else {
                throw e.handleServiceException(logger)
            }
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    /**
     * Takes the richer BrowseCustomerQueryParams and runs JobBrowseFindCustomerUser. Its error
     * handling matches findUsers: not-found gives an empty page and anything else is mapped and
     * thrown.
     */
    override suspend fun findUsersWithOptions(queryParam: BrowseCustomerQueryParams): BrowseResult<CustomerContactListUser> {
        val job = JobBrowseFindCustomerUser(endpoint, logger, appInfo)
        try {
            val param = JobBrowseFindCustomerUser.Param(queryParam)
            val result = job.execute(credential = credential, param = param)
            return if (result.items.isEmpty()) {
                BrowseResult(emptyList(), false, 0)
            } else {
                result
            }
        } catch (e: ServiceErrorException) {
            if (e.error == ServiceError.CustomerContactCanNotFound) {
                return BrowseResult(emptyList(), false, 0)
            } else {
                throw e.handleServiceException(logger)
            }
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    /**
     * Shares the get-by-id job with getUser. The second Param argument is true here and false in
     * getUser, which is the only difference between the two calls.
     */
    override suspend fun getDeletedUser(userId: Long): CustomerContactUser {
        val service = JobGetByIdCustomerUser(endpoint, logger, appInfo)
        return try {
            val param = JobGetByIdCustomerUser.Param(userId, true)
            service.execute(credential, param)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }
    /**
     * Fetches a contact by id with the flag set to false. replaceUser calls this to read the notes
     * it will mark for deletion.
     */
    override suspend fun getUser(userId: Long): CustomerContactUser {
        val service = JobGetByIdCustomerUser(endpoint, logger, appInfo)
        return try {
            val param = JobGetByIdCustomerUser.Param(userId, false)
            service.execute(credential, param)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    /**
     * Passes the whole user object to the duplicate search job and returns its list unchanged,
     * with errors mapped and thrown.
     */
    override suspend fun findDuplicateUsers(user: CustomerContactUser): List<CustomerContactListUser> {
        val service = JobFindDuplicateUsers(endpoint, logger, appInfo)
        return try {
            service.execute(credential, user)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    /**
     * Unlike findUsersByEmail, failures including not-found are not swallowed here: they are
     * mapped and thrown. The result is a list of full CustomerContactUser objects, not simple
     * users.
     */
    override suspend fun getUserByEmail(email: String): List<CustomerContactUser> {
        val service = JobGetByEmailCustomerUser(endpoint, logger, appInfo)
        return try {
            service.execute(credential, email)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    /**
     * Takes the same arguments as updateUser but runs JobMergeCustomerUser. The photo may be null
     * and is forwarded as is.
     */
    override suspend fun mergeUser(
        userId: Long,
        user: CustomerContactUser,
        photo: CustomerContactUploadPhoto?
    ): Boolean {
        val service = JobMergeCustomerUser(endpoint, logger, appInfo)
        return try {
            val param = JobMergeCustomerUser.Param(userId, user, photo)
            service.execute(credential, param)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    /**
     * Sends the given user as is, so any notes already stored are not removed by this call.
     * replaceUser builds on this same job to swap notes out.
     */
    override suspend fun updateUser(
        userId: Long,
        user: CustomerContactUser,
        photo: CustomerContactUploadPhoto?
    ): Boolean {
        val service = JobUpdateCustomerUser(endpoint, logger, appInfo)
        return try {
            val param = JobUpdateCustomerUser.Param(userId, user, photo)
            service.execute(credential, param)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    /**
     * Makes two remote calls, a read and then an update. A failure in getUser has already gone
     * through handleServiceException and is caught here and passed through it a second time.
     */
    override suspend fun replaceUser(
        userId: Long,
        user: CustomerContactUser,
        photo: CustomerContactUploadPhoto?
    ): Boolean {
        return try {
            val oldUser = getUser(userId)
            // Every note of the stored user is sent with a delete action so the new notes replace them
            val deleteNotes = oldUser.notes?.map {
                CustomerContactNote(
                    id = it.id,
                    action = CustomerContactNoteAction.Delete.actionName
                )
            }
            // When the stored user has no notes, whether null or an empty list, the caller's user
            // is sent unchanged. For example, stored notes with ids 4 and 7 and new notes [A] are
            // sent as [A, delete 4, delete 7].
            val newUser = if (!deleteNotes.isNullOrEmpty()) {
                // toMutableList copies the caller's notes, so the list held by the passed-in user
                // is not modified when the delete entries are appended.
                val notes = user.notes?.toMutableList() ?: mutableListOf()
                notes.addAll(deleteNotes)
                user.copy(
                    notes = notes
                )
            } else {
                user
            }

            // Uses the same update job and Param shape as updateUser, but with the note list that
            // carries the delete actions.
            val service = JobUpdateCustomerUser(endpoint, logger, appInfo)
            val param = JobUpdateCustomerUser.Param(userId, newUser, photo)
            service.execute(credential, param)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    /**
     * The allProvider flag is forwarded unchanged in the Param next to the user id, and failures
     * are mapped through handleServiceException and thrown.
     */
    override suspend fun getHistory(userId: Long, allProvider: Boolean): List<CustomerContactHistory> {
        val service = JobHistoryCustomerContacts(endpoint, logger, appInfo)
        return try {
            val param = JobHistoryCustomerContacts.Param(userId, allProvider)
            service.execute(credential, param)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    /**
     * Not a suspend function and makes no remote call. It only builds a category manager that
     * shares this manager's endpoint, logger, appInfo and credential.
     */
    override fun createCategoryManager(): CustomerContactCategoryManager {
        return CustomerContactCategoryManager(
            endpoint, logger, appInfo, credential
        )
    }

    /**
     * Runs JobDeleteCustomerUser, which is separate from the job used by permanentDeletedUser, and
     * returns the Boolean it yields.
     */
    override suspend fun deleteUser(userId: Long): Boolean {
        val service = JobDeleteCustomerUser(endpoint, logger, appInfo)
        return try {
            val param = JobDeleteCustomerUser.Param(userId)
            service.execute(credential, param)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    /**
     * Bulk form of deleteUser, taking Int ids in a single request. The list is forwarded without
     * checks, so an empty list reaches the job as is.
     */
    override suspend fun deleteUserBulk(userIds: List<Int>): Boolean {
        val service = JobDeleteCustomerUserBulk(endpoint, logger, appInfo)
        return try {
            val param = JobDeleteCustomerUserBulk.Param(userIds)
            service.execute(credential, param)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    /**
     * Uses its own permanent-delete job rather than JobDeleteCustomerUser, and returns the Boolean
     * that job yields.
     */
    override suspend fun permanentDeletedUser(userId: Long): Boolean{
        val service = JobPermanentDeleteCustomerUser(endpoint, logger, appInfo)
        return try {
            val param = JobPermanentDeleteCustomerUser.Param(userId)
            service.execute(credential, param)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    /**
     * Bulk form of permanentDeletedUser, taking Int ids and forwarding the list without checks.
     */
    override suspend fun permanentDeletedUserBulk(userIds: List<Int>): Boolean{
        val service = JobPermanentDeleteCustomerUserBulk(endpoint, logger, appInfo)
        return try {
            val param = JobPermanentDeleteCustomerUserBulk.Param(userIds)
            service.execute(credential, param)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    /**
     * Like totalCounts, the trash job takes no input, so Unit is passed as its parameter.
     */
    override suspend fun emptyTrash(): Boolean{
        val service = JobEmptyCustomerTrash(endpoint, logger, appInfo)
        return try {
            service.execute(credential, Unit)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    /**
     * Returns a CustomerRestoreResult from the job rather than a Boolean like the delete methods.
     */
    override suspend fun restoreDeletedUser(userId: Long): CustomerRestoreResult{
        val service = JobRestoreDeleteCustomerUser(endpoint, logger, appInfo)
        return try {
            val param = JobRestoreDeleteCustomerUser.Param(userId)
            service.execute(credential, param)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    /**
     * Bulk restore with Int ids, returning a single CustomerRestoreResult for the whole list.
     */
    override suspend fun restoreDeletedUserBulk(userIds: List<Int>): CustomerRestoreResult{
        val service = JobRestoreDeleteCustomerUserBulk(endpoint, logger, appInfo)
        return try {
            val param = JobRestoreDeleteCustomerUserBulk.Param(userIds)
            service.execute(credential, param)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }
    /**
     * Returns the Long that the create job yields, with the optional photo passed along with the
     * user in one Param.
     */
    override suspend fun createUser(user: CustomerContactUser, photo: CustomerContactUploadPhoto?): Long {
        val service = JobCreateCustomerUser(endpoint, logger, appInfo)
        return try {
            val param = JobCreateCustomerUser.Param(user, photo)
            service.execute(credential, param)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }
}
