/*
 * Contract for the note service client. getAccessToken takes a user id and password; every other
 * call takes an access token and returns spaces, pages, cursor-paged shared or bookmarked
 * documents, page details or web-share state. The @Throws annotations declare
 * CancellationException and OfficeNoteException, so Java or Swift callers see them as declared
 * exceptions. getAccessToken has no such annotation, and its result type has its own isSuccess and
 * resultCode fields.
 */
package com.lansavik.foundation.service.officenote

import com.lansavik.foundation.service.officenote.api.OfficeNoteDocumentsBookmarkResponse
import com.lansavik.foundation.service.officenote.api.OfficeNoteSharedDocumentsResponse
import com.lansavik.foundation.service.officenote.model.OfficeNoteAuth
import com.lansavik.foundation.service.officenote.model.OfficeNoteDetail
import com.lansavik.foundation.service.officenote.model.OfficeNotePage
import com.lansavik.foundation.service.officenote.model.OfficeNoteSpace
import com.lansavik.foundation.service.officenote.model.OfficeNoteWebShareData
import java.util.concurrent.CancellationException

interface OfficeNoteManager {
    suspend fun getAccessToken(userId: String, password: String): OfficeNoteAuth

    @Throws(CancellationException::class, OfficeNoteException::class)
    suspend fun getSpaces(accessToken: String): List<OfficeNoteSpace>

    @Throws(CancellationException::class, OfficeNoteException::class)
    suspend fun getPages(accessToken: String, uid: String, childPage: Boolean): List<OfficeNotePage>

    /**
     * In the three paged document calls the cursor is optional, and the nullable return type means
     * callers must handle a null response.
     */
    @Throws(CancellationException::class, OfficeNoteException::class)
    suspend fun getSharedPublicDocuments(accessToken: String, cursor: String?): OfficeNoteSharedDocumentsResponse?

    @Throws(CancellationException::class, OfficeNoteException::class)
    suspend fun getDocumentsBookmark(accessToken: String, cursor: String?): OfficeNoteDocumentsBookmarkResponse?

    @Throws(CancellationException::class, OfficeNoteException::class)
    suspend fun getSharedCompanyDocuments(accessToken: String, cursor: String?): OfficeNoteSharedDocumentsResponse?

    @Throws(CancellationException::class, OfficeNoteException::class)
    suspend fun getPageDetails(accessToken: String, uuid: String): OfficeNoteDetail?

    @Throws(CancellationException::class, OfficeNoteException::class)
    suspend fun setWebShare(accessToken: String, uid: String, dueDate: String, share: Boolean): OfficeNoteWebShareData?
}
