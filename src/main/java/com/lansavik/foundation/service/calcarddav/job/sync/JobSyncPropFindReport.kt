/*
 * Performs a full sync of one DAV collection by listing every remote member. The collection type
 * and the query are passed in as functions, so any DavCollection subtype works. execute builds the
 * collection for the folder URL, runs the query and returns all items from createDavItem with
 * status SyncFullItems. The sync state it returns is the one handed to the constructor, not one
 * re-read from the server.
 */
package com.lansavik.foundation.service.calcarddav.job.sync

import at.bitfire.dav4jvm.DavCollection
import at.bitfire.dav4jvm.MultiResponseCallback

import co.touchlab.kermit.Logger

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
import io.ktor.http.Url

class JobSyncPropFindReport<RemoteType : DavCollection>(
    logger: Logger,
    appInfo: AppInfo,
    private val davFolder: DavFolder,
    private val remoteSyncState: DavFolderSyncState,
    // (client, baseURL) -> collection
    private val createCollection: (client: HttpClient, collectionUrl: Url) -> RemoteType,
    // (collection, callback) -> Unit
    private val query: suspend (collection: RemoteType, callback: MultiResponseCallback) -> Unit,
) : Job<DavItems>(
    logger,
    appInfo,
) {
    override suspend fun execute(
        credential: DavCredential,
        client: HttpClient,
    ): DavItems {
        val collection = createCollection(client, davFolder.collectionUrl())

        return DavItems(
            status = DavSyncStatus.SyncFullItems,
            syncState = remoteSyncState,
            items = listAllRemote(collection),
        )
    }

    private suspend fun listAllRemote(collection: RemoteType): List<DavItem> =
        mutableListOf<DavItem>()
            .also {
                // return@query skips a response that createDavItem cannot turn into an item and
                // ends only this callback call; the list is complete once query returns.
                query(collection) { response, relation ->
                    it += response.createDavItem(relation) ?: return@query
                }
            }
}
