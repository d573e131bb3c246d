package com.lansavik.foundation.service.calcarddav.job.sync

import at.bitfire.dav4jvm.DavCollection
import at.bitfire.dav4jvm.MultiResponseCallback

import co.touchlab.kermit.Logger

import com.lansavik.foundation.extension.collectionUrl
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

import java.util.ArrayList

class JobSyncPropFindReport<RemoteType : DavCollection>(
    logger: Logger,
    appInfo: AppInfo,
    private val davFolder: DavFolder,
    private val remoteSyncState: DavFolderSyncState,
    // (client, baseURL) -> collection
    private val createCollection: (HttpClient, Url) -> RemoteType,
    // (collection, callback) -> Unit
    private val query: suspend (RemoteType, MultiResponseCallback) -> Unit,
) : Job<DavItems>(logger, appInfo) {
    override suspend fun execute(credential: DavCredential, client: HttpClient): DavItems {
        val davCollection = createCollection(client, davFolder.collectionUrl())
        val remoteItems = listAllRemote(davCollection)
        return DavItems(DavSyncStatus.SyncFullItems, remoteSyncState, remoteItems)
    }

    private suspend fun listAllRemote(davCollection: RemoteType): List<DavItem> {
        val remoteItems = ArrayList<DavItem>()
        query(davCollection, JobSyncPropFindReportListAllRemoteClosure2(remoteItems))
        return remoteItems
    }
}
