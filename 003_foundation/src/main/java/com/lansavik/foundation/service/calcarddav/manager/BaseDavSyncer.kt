package com.lansavik.foundation.service.calcarddav.manager

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.DavErrorException
import com.lansavik.foundation.exception.NFErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavFetchItem
import com.lansavik.foundation.model.calcarddav.DavFolder
import com.lansavik.foundation.model.calcarddav.DavFolderSyncState
import com.lansavik.foundation.model.calcarddav.DavItem
import com.lansavik.foundation.model.calcarddav.DavItems
import com.lansavik.foundation.model.calcarddav.DavLocalItem
import com.lansavik.foundation.model.calcarddav.DavLocalResponse
import com.lansavik.foundation.model.calcarddav.DavMoveItem
import com.lansavik.foundation.model.calcarddav.DavSyncAlgorithm
import com.lansavik.foundation.model.calcarddav.DavSyncStatus
import com.lansavik.foundation.service.calcarddav.job.Job
import com.lansavik.foundation.service.calcarddav.job.JobFolderCapability
import com.lansavik.foundation.service.calcarddav.job.fetch.JobFetchItem
import com.lansavik.foundation.service.calcarddav.job.sync.JobMoveItem
import com.lansavik.foundation.service.calcarddav.job.sync.JobUpsyncItem

import java.util.concurrent.CancellationException

abstract class BaseDavSyncer(
    private val logger: Logger,
    private val appInfo: AppInfo,
    private var davFolder: DavFolder,
    private val credential: DavCredential,
) {

    private fun syncRequired(syncState: DavFolderSyncState?, syncAlgorithm: DavSyncAlgorithm): Boolean {
        val localState = this.davFolder.syncState
        if (syncState == null) return true

        return when (syncAlgorithm) {
            DavSyncAlgorithm.CollectionSync -> localState?.syncToken != syncState.syncToken
            DavSyncAlgorithm.PropFindReportSync -> localState?.cTag == null || localState.cTag != syncState.cTag
        }
    }

    abstract fun createSyncJob(remoteSyncState: DavFolderSyncState, syncAlgorithm: DavSyncAlgorithm): Job<DavItems>
    protected abstract fun createSyncAlgorithm(remoteSyncState: DavFolderSyncState): DavSyncAlgorithm

    private suspend fun currentSyncState(): DavFolderSyncState {
        val job = JobFolderCapability(logger, appInfo, davFolder)
        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun syncItems(): DavItems {
        // Find out what current state is.
        val remoteSyncState = currentSyncState()

        val syncAlgorithm = createSyncAlgorithm(remoteSyncState)

        this.davFolder = davFolder.copy(syncState = this.davFolder.syncState?.copy(capability = remoteSyncState.capability))

        // If all are the same, no need to Query.
        if (!syncRequired(remoteSyncState, syncAlgorithm))
            return DavItems(status = DavSyncStatus.NoSync, syncState = this.davFolder.syncState, emptyList())

        val jobSync = createSyncJob(remoteSyncState, syncAlgorithm)
        return jobSync.execute(credential).let {
            it.copy(syncState = it.syncState?.copy(capability = remoteSyncState.capability))
        }
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun fetchItems(items: List<DavItem>): List<DavFetchItem> {
        val job = JobFetchItem(logger, appInfo, davFolder, items)
        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun moveItem(davItem: DavMoveItem): DavLocalResponse {
        val job = JobMoveItem(logger, appInfo, davFolder, davItem)
        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun upsyncItem(davItem: DavLocalItem): DavLocalResponse {
        val job = JobUpsyncItem(logger, appInfo, davFolder, davItem)
        return job.execute(credential)
    }

}
