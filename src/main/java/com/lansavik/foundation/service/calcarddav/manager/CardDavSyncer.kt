/*
 * Builds the sync job for a CardDAV address-book folder by choosing a sync algorithm from the
 * remote sync state. The algorithm comes from the syncAlgorithm extension on DavFolderSyncState.
 * createSyncJob then turns it into either a collection-sync job or a PROPFIND-based job. Each job
 * gets a factory that wraps the client and URL as a DavAddressBook.
 */
package com.lansavik.foundation.service.calcarddav.manager

import at.bitfire.dav4jvm.DavAddressBook
import at.bitfire.dav4jvm.MultiResponseCallback
import at.bitfire.dav4jvm.Response
import at.bitfire.dav4jvm.property.GetETag
import at.bitfire.dav4jvm.property.ResourceType

import co.touchlab.kermit.Logger

import com.lansavik.foundation.extension.syncAlgorithm
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavFolder
import com.lansavik.foundation.model.calcarddav.DavFolderSyncState
import com.lansavik.foundation.model.calcarddav.DavItems
import com.lansavik.foundation.model.calcarddav.DavSyncAlgorithm
import com.lansavik.foundation.service.calcarddav.job.Job
import com.lansavik.foundation.service.calcarddav.job.sync.JobSyncCollection
import com.lansavik.foundation.service.calcarddav.job.sync.JobSyncPropFindReport

import io.ktor.client.HttpClient
import io.ktor.http.Url

class CardDavSyncer(
    private val logger: Logger,
    private val appInfo: AppInfo,
    private val davFolder: DavFolder,
    private val credential: DavCredential
) : BaseDavSyncer(logger, appInfo, davFolder, credential) {

    override fun createSyncJob(
        remoteSyncState: DavFolderSyncState,
        syncAlgorithm: DavSyncAlgorithm
    ): Job<DavItems> {
        // The when has no else branch, so a new DavSyncAlgorithm value fails to compile until it
        // gets a branch here.
        return when (syncAlgorithm) {
            DavSyncAlgorithm.CollectionSync -> {
                // Unlike the PROPFIND job, this job does not receive remoteSyncState.
                JobSyncCollection(logger, appInfo, davFolder) { client: HttpClient, url: Url ->
                    DavAddressBook(client, url)
                }
            }

            DavSyncAlgorithm.PropFindReportSync -> {
                // This job takes remoteSyncState and a query that decides which properties are
                // requested for comparison.
                JobSyncPropFindReport(logger = logger,
                    appInfo = appInfo,
                    davFolder = davFolder,
                    remoteSyncState = remoteSyncState,
                    createCollection = { client: HttpClient, url: Url -> DavAddressBook(client, url) },
                    query = { collection, callback ->
                        // List the members with their resource type and ETag
                        collection.propfind(1, ResourceType.NAME, GetETag.NAME, callback = object : MultiResponseCallback {
                            // Each response and its href relation are passed on unchanged to the
                            // job's callback; depth 1 covers the collection and its direct
                            // members.
                            override suspend fun onResponse(response: Response, relation: Response.HrefRelation) {
                                callback.onResponse(response, relation)
                            }
                        })
                    }
                )
            }
        }
    }

    override fun createSyncAlgorithm(remoteSyncState: DavFolderSyncState): DavSyncAlgorithm {
        // The folder's type is passed along with the state.
        return remoteSyncState.syncAlgorithm(davFolder.type, -1)
    }
}
