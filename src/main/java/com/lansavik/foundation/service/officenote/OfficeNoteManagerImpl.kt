/*
 * Wraps an OfficeNote HTTP client so that callers can get an access token and query documents
 * through one object. Each call builds a new OfficeNoteApiClient: an auth client from the user's
 * credentials against authEndPoint, or a document client from an access token against apiEndPoint.
 * The request then runs inside retryIO, which retries a failed attempt after a short delay. Every
 * document call logs an OfficeNoteException and rethrows it. The list calls wrap any other
 * exception in an OfficeNoteException, and the remaining document calls return null instead.
 * Nothing is kept between calls apart from the constructor values.
 */
package com.lansavik.foundation.service.officenote

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.officenote.OfficeNoteConfig
import com.lansavik.foundation.service.officenote.api.OfficeNoteDocumentsBookmarkResponse
import com.lansavik.foundation.service.officenote.api.OfficeNoteSharedDocumentsResponse
import com.lansavik.foundation.service.officenote.model.OfficeNoteAuth
import com.lansavik.foundation.service.officenote.model.OfficeNoteDetail
import com.lansavik.foundation.service.officenote.model.OfficeNotePage
import com.lansavik.foundation.service.officenote.model.OfficeNoteSpace
import com.lansavik.foundation.service.officenote.model.OfficeNoteWebShareData

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

/**
 * authEndPoint is used only by getAccessToken, and apiEndPoint by every document call.
 */
class OfficeNoteManagerImpl(
    private val logger: Logger,
    private val appInfo: AppInfo,
    private val authEndPoint: String,
    private val apiEndPoint: String
) :
    OfficeNoteManager {
    /**
     * Reports failure through the returned OfficeNoteAuth instead of throwing: an
     * OfficeNoteException gives REULST_INVALID_GRANT, and any other exception gives
     * RESULT_CODE_FAIL, both with a null response.
     */
    override suspend fun getAccessToken(userId: String, password: String): OfficeNoteAuth {
        val result: OfficeNoteAuth
        try {
            val api = getAuthApi(userId, password)
            // retryIO retries only when the block throws, so a response that carries a message is
            // returned as a failure without a second attempt.
            result = retryIO {
                val accessTokenResponse = api.getAccessToken(api.getRequestBody())

                // A message in the response means the token request failed
                if (accessTokenResponse.message != null) {
                    OfficeNoteAuth(false, accessTokenResponse, OfficeNoteAuth.RESULT_CODE_FAIL)
                } else {
                    OfficeNoteAuth(true, accessTokenResponse, OfficeNoteAuth.REULST_CODE_SUCCESS)
                }
            }
        } catch (e: OfficeNoteException) {
            logger.e { e.msg.orEmpty() }
            // The response is null here, so callers must check the result code before reading it.
            return OfficeNoteAuth(false, null, OfficeNoteAuth.REULST_INVALID_GRANT)
        } catch (e: Exception) {
            logger.e { e.message.orEmpty() }
            e.printStackTrace()
            return OfficeNoteAuth(false, null, OfficeNoteAuth.RESULT_CODE_FAIL)
        }
        return result
    }

    /**
     * Unlike the cursor-based calls, this never returns null and throws OfficeNoteException for
     * any failure that is not a cancellation.
     */
    override suspend fun getSpaces(accessToken: String): List<OfficeNoteSpace> {
        val result: List<OfficeNoteSpace>
        try {
            val api = getDocumentApi(accessToken)
            result = retryIO { api.getSpaces() }
        } catch (e: OfficeNoteException) {
            logger.e { e.msg.orEmpty() }
            throw e
        } catch (e: Exception) {
            logger.e { e.message.orEmpty() }
            e.printStackTrace()
            // Rethrowing keeps coroutine cancellation from being reported as a service error.
            if (e is CancellationException) {
                throw e
            }
            // Wrapping means callers only need to catch OfficeNoteException, and the original
            // exception is kept as throwable.
            throw OfficeNoteException(message = e.message, throwable = e)
        }
        return result
    }

    /**
     * uid and childPage go to the client unchanged, and failures are handled the same way as in
     * getSpaces.
     */
    override suspend fun getPages(
        accessToken: String,
        uid: String,
        childPage: Boolean
    ): List<OfficeNotePage> {
        val result: List<OfficeNotePage>
        try {
            val api = getDocumentApi(accessToken)
            result = retryIO { api.getPages(uid, childPage) }
        } catch (e: OfficeNoteException) {
            logger.e { e.msg.orEmpty() }
            throw e
        } catch (e: Exception) {
            logger.e { e.message.orEmpty() }
            e.printStackTrace()
            if (e is CancellationException) {
                throw e
            }
            throw OfficeNoteException(message = e.message, throwable = e)
        }
        return result
    }

    /**
     * The cursor is passed through as given. Failures other than OfficeNoteException are logged
     * and turned into a null result.
     */
    override suspend fun getSharedPublicDocuments(
        accessToken: String,
        cursor: String?
    ): OfficeNoteSharedDocumentsResponse? {
        val result: OfficeNoteSharedDocumentsResponse
        try {
            val api = getDocumentApi(accessToken)
            result = retryIO { api.getSharedPublicDocuments(cursor) }
        } catch (e: OfficeNoteException) {
            logger.e { e.msg.orEmpty() }
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            logger.e { e.message.orEmpty() }
            return null
        }
        return result
    }

    /**
     * Follows the same pattern as getSharedPublicDocuments, but calls the client's bookmark
     * request.
     */
    override suspend fun getDocumentsBookmark(
        accessToken: String,
        cursor: String?
    ): OfficeNoteDocumentsBookmarkResponse? {
        val result: OfficeNoteDocumentsBookmarkResponse
        try {
            val api = getDocumentApi(accessToken)
            result = retryIO { api.getDocumentsBookMark(cursor) }
        } catch (e: OfficeNoteException) {
            logger.e { e.msg.orEmpty() }
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            logger.e { e.message.orEmpty() }
            return null
        }
        return result
    }

    /**
     * Follows the same pattern as getSharedPublicDocuments, but calls the client's company-shared
     * request.
     */
    override suspend fun getSharedCompanyDocuments(
        accessToken: String,
        cursor: String?
    ): OfficeNoteSharedDocumentsResponse? {
        val result: OfficeNoteSharedDocumentsResponse
        try {
            val api = getDocumentApi(accessToken)
            result = retryIO { api.getSharedCompany(cursor) }
        } catch (e: OfficeNoteException) {
            logger.e { e.msg.orEmpty() }
            throw e
        } catch (e: Exception) {
            logger.e { e.message.orEmpty() }
            e.printStackTrace()
            return null
        }
        return result
    }

    override suspend fun getPageDetails(accessToken: String, uuid: String): OfficeNoteDetail? {
        val result: OfficeNoteDetail?
        try {
            val api = getDocumentApi(accessToken)
            // The client may itself return null, so a null result can mean either an empty answer
            // or a caught failure.
            result = retryIO { api.getPageDetail(uuid) }
        } catch (e: OfficeNoteException) {
            logger.e { e.msg.orEmpty() }
            throw e
        } catch (e: Exception) {
            logger.e { e.message.orEmpty() }
            e.printStackTrace()
            return null
        }
        return result
    }

    override suspend fun setWebShare(
        accessToken: String,
        uid: String,
        dueDate: String,
        share: Boolean
    ): OfficeNoteWebShareData? {
        val result: OfficeNoteWebShareData?
        try {
            val api = getDocumentApi(accessToken)
            // The client takes share before dueDate, which is the reverse of this method's
            // parameter order.
            result = retryIO { api.setWebShare(uid, share, dueDate) }
        } catch (e: OfficeNoteException) {
            logger.e { e.msg.orEmpty() }
            throw e
        } catch (e: Exception) {
            logger.e { e.message.orEmpty() }
            e.printStackTrace()
            return null
        }
        return result
    }

    /**
     * A new client is built for each call, so the credentials are not kept after the request.
     */
    private fun getAuthApi(userId: String, password: String): OfficeNoteApiClient {
        val authConfig = OfficeNoteConfig.AuthConfig(
            userId = userId,
            userPassword = password
        )
        return OfficeNoteApiClient(
            appInfo = appInfo,
            config = authConfig,
            endPoint = authEndPoint
        )
    }

    private fun getDocumentApi(accessToken: String): OfficeNoteApiClient {
        // The token is carried in APIConfig, so each document call authenticates with the token it
        // is given.
        val apiConfig = OfficeNoteConfig.APIConfig(accessToken)
        return OfficeNoteApiClient(appInfo = appInfo, config = apiConfig, endPoint = apiEndPoint)
    }

    /**
     * Runs block up to times attempts. Every attempt except the last is guarded, and the last one
     * lets its exception reach the caller. With the defaults there is one guarded attempt, a 200
     * ms wait, then the final attempt. With times = 4 the waits are 200, 400 and 800 ms. With
     * times = 1 or less, repeat runs zero times and only the final attempt happens.
     */
    suspend fun <T> retryIO(
        times: Int = 2,
        initialDelay: Long = 200,
        maxDelay: Long = 1000,
        factor: Double = 2.0,
        block: suspend () -> T
    ): T {
        var currentDelay = initialDelay
        repeat(times - 1) {
            try {
                return block()
            } catch (e: Exception) {
                if (e is CancellationException) {
                    throw e
                }
                e.printStackTrace()
                delay(currentDelay)
                // The delay grows by factor and is capped at maxDelay: 200, 400, 800, then 1000
                // instead of 1600.
                currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
            }
        }
        // This attempt sits outside the try, so its exception propagates to the calling method's
        // own handlers.
        return block()
    }
}
