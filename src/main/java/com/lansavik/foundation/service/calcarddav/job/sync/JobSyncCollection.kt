/*
 * Collects the changes in one server collection with WebDAV sync-collection reports, repeating the
 * report until the server says nothing is left. Each pass starts from the sync token of the
 * previous pass and appends that pass's members to a single list. The final state and all gathered
 * items are returned together. If the server rejects the stored token as invalid, the token is
 * cleared and the report is run again from scratch, and the result is marked as a full listing
 * rather than a delta. The caller supplies the factory that builds the collection object from the
 * client and the folder URL.
 */
package com.lansavik.foundation.service.calcarddav.job.sync

import at.bitfire.dav4jvm.DavCollection
import at.bitfire.dav4jvm.Error
import at.bitfire.dav4jvm.MultiResponseCallback
import at.bitfire.dav4jvm.Response
import at.bitfire.dav4jvm.exception.HttpException
import at.bitfire.dav4jvm.property.GetETag
import at.bitfire.dav4jvm.property.SyncToken

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.DavErrorException
import com.lansavik.foundation.extension.collectionUrl
import com.lansavik.foundation.extension.createDavItem
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavFolder
import com.lansavik.foundation.model.calcarddav.DavFolderSyncState
import com.lansavik.foundation.model.calcarddav.DavItem
import com.lansavik.foundation.model.calcarddav.DavItems
import com.lansavik.foundation.model.calcarddav.DavSyncStatus
import com.lansavik.foundation.service.calcarddav.job.Job

import io.ktor.client.HttpClient
import io.ktor.http.HttpStatusCode
import io.ktor.http.Url

class JobSyncCollection<RemoteType : DavCollection>(
    logger: Logger, appInfo: AppInfo,
    private val davFolder: DavFolder,
    private val createCollection: (HttpClient, Url) -> RemoteType,
) : Job<DavItems>(logger, appInfo) {

    override suspend fun execute(
        credential: DavCredential,
        client: HttpClient
    ): DavItems {
        // A folder with no stored state falls back to a fresh empty state; its isInitialize flag
        // then decides the token sent and the status returned.
        val syncState = davFolder.syncState ?: DavFolderSyncState(emptyList(), null, null)
        var initialize = syncState.isInitialize
        val davCollection = createCollection(client, davFolder.collectionUrl())

        var firstSyncState = syncState
        val remoteItems = mutableListOf<DavItem>()
        var furtherResultsAvailable = false
        // Each pass feeds the newest token back in. Example: the first report ends with a 507 on
        // the collection itself and yields token A and 3 items; the second report, sent with A,
        // ends normally and yields token B and 2 items. The result holds 5 items and token B.
        do {
            try {
                val (syncToken, remoteChanges, moreResults) = listRemoteChanges(
                    davCollection,
                    firstSyncState
                )
                remoteItems.addAll(remoteChanges)
                furtherResultsAvailable = moreResults
                firstSyncState = firstSyncState.copy(
                    syncToken = syncToken
                )
            } catch (e: HttpException) {
                // If the sync token is no longer valid, perform an initial synchronization again.
                if (e.errors.contains(Error.VALID_SYNC_TOKEN)) {
                    // Setting this makes the result SyncFullItems, so callers treat the retried
                    // output as a complete listing. The retry happens once per error; if it fails
                    // again, the exception leaves execute.
                    initialize = true
                    firstSyncState = firstSyncState.copy(
                        syncToken = null
                    )
                    val (syncToken, remoteChanges, moreResults) = listRemoteChanges(
                        davCollection,
                        firstSyncState
                    )
                    remoteItems.addAll(remoteChanges)
                    furtherResultsAvailable = moreResults
                    firstSyncState = firstSyncState.copy(
                        syncToken = syncToken
                    )
                } else throw e
            }
        } while (furtherResultsAvailable)
        // The status depends only on the flag: SyncFullItems when the stored state was
        // initializing or a token reset happened, and SyncPartialItems otherwise.
        return DavItems(
            status = if (initialize) DavSyncStatus.SyncFullItems else DavSyncStatus.SyncPartialItems,
            syncState = firstSyncState,
            items = remoteItems,
        )
    }

    private suspend fun listRemoteChanges(
        davCollection: RemoteType,
        localSyncState: DavFolderSyncState
    ): Triple<String, List<DavItem>, Boolean> {
        var furtherResults = false
        val remoteItems = mutableListOf<DavItem>()
        // With no token the server lists every member, which is the initial full sync; only the
        // ETag property is requested for each member.
        val token = if (localSyncState.isInitialize) null else localSyncState.syncToken
        val multiResponse = davCollection.reportChanges(
            token,
            false,
            null,
            arrayOf(GetETag.NAME),
            object : MultiResponseCallback {
                override suspend fun onResponse(
                    response: Response,
                    relation: Response.HrefRelation
                ) {

                    when (relation) {
                        Response.HrefRelation.MEMBER -> {
                            // Members for which createDavItem returns null are dropped rather than
                            // added.
                            response.createDavItem(relation)?.also { remoteItems.add(it) }
                        }

                        Response.HrefRelation.SELF -> {
                            // An "insufficient storage" status on the collection itself means more results remain.
                            furtherResults =
                                response.status?.status == HttpStatusCode.InsufficientStorage
                        }

                        else -> logger.v("Unexpected sync-collection response: $response")
                    }

                }
            })

        // The new token comes from the properties of the multistatus itself, not from any member;
        // without it the exception ends the whole execute call, and no items are returned.
        val syncToken = multiResponse.filterIsInstance<SyncToken>().firstOrNull()?.token
            ?: throw DavErrorException(message = "Synckey should not be null")
        return Triple(syncToken, remoteItems, furtherResults)
    }

}
