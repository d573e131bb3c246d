/*
 * Coordinates syncing one DAV folder with one credential. syncItems asks JobFolderCapability for
 * the remote sync state, has the subclass choose a sync algorithm and copies the remote capability
 * into the folder's local state. It then either returns NoSync when nothing changed or runs the
 * subclass's sync job and stamps the same capability on its result. fetchItems, upsyncItem and
 * moveItem each run one job against the current davFolder, so after syncItems they see the updated
 * copy.
 */
package com.lansavik.foundation.service.calcarddav.manager

import com.lansavik.foundation.exception.DavErrorException
import com.lansavik.foundation.exception.NFErrorException
import java.util.concurrent.CancellationException
import co.touchlab.kermit.Logger

import com.lansavik.foundation.extension.isCollectionSyncSupported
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

abstract class BaseDavSyncer(
    private val logger: Logger,
    private val appInfo: AppInfo,
    private var davFolder: DavFolder,
    private val credential: DavCredential,
) {
    /**
     * Decides whether the remote collection changed since the stored local state; e.g. under
     * CollectionSync, local token t1 against remote t2 gives true.
     */
    private fun syncRequired(
        syncState: DavFolderSyncState?,
        syncAlgorithm: DavSyncAlgorithm,
    ): Boolean {
        // A folder without local state always needs a sync.
        val localState = davFolder.syncState ?: return true
        // remote did not support CTag or sync-token => always sync
        // it'd better do some interval style sync
        if (syncState == null) return true
        return when (syncAlgorithm) {
            // Only sync tokens are compared, so two null tokens count as unchanged.
            DavSyncAlgorithm.CollectionSync -> localState.syncToken != syncState.syncToken
            // With collection sync supported, a missing local CTag or token, or a change in
            // either, forces a sync; e.g. equal CTags with a null local token still give true.
            DavSyncAlgorithm.PropFindReportSync -> if (syncState.isCollectionSyncSupported()) {
                (localState.cTag == null || localState.cTag != syncState.cTag) ||
                        (localState.syncToken == null || localState.syncToken != syncState.syncToken)
            } else {
                localState.cTag == null || localState.cTag != syncState.cTag
            }
        }
    }

    private suspend fun currentSyncState(): DavFolderSyncState =
        JobFolderCapability(logger, appInfo, davFolder).execute(credential)

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun syncItems(): DavItems {
        // Find out what current state is.
        val remoteSyncState = currentSyncState()
        val syncAlgorithm = createSyncAlgorithm(remoteSyncState)
        // Done before the comparison so that a NoSync result also carries the fresh capability; a
        // folder with no sync state keeps null.
        davFolder = davFolder.copy(
            syncState = davFolder.syncState?.copy(capability = remoteSyncState.capability)
        )
        // If all are the same, no need to Query.
        if (!syncRequired(remoteSyncState, syncAlgorithm)) return DavItems(
            DavSyncStatus.NoSync,
            davFolder.syncState,
            emptyList()
        )

        val jobSync = createSyncJob(remoteSyncState, syncAlgorithm)
        // A null state from the job stays null; otherwise it gets the remote capability.
        return jobSync.execute(credential).let {
            it.copy(
                syncState = it.syncState?.copy(capability = remoteSyncState.capability)
            )
        }
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun fetchItems(items: List<DavItem>): List<DavFetchItem> =
        JobFetchItem(logger, appInfo, davFolder, items).execute(credential)

    protected abstract fun createSyncAlgorithm(remoteSyncState: DavFolderSyncState): DavSyncAlgorithm

    abstract fun createSyncJob(
        remoteSyncState: DavFolderSyncState,
        syncAlgorithm: DavSyncAlgorithm
    ): Job<DavItems>

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun upsyncItem(davItem: DavLocalItem): DavLocalResponse =
        JobUpsyncItem(logger, appInfo, davFolder, davItem).execute(credential)

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun moveItem(davItem: DavMoveItem): DavLocalResponse =
        JobMoveItem(logger, appInfo, davFolder, davItem).execute(credential)
}
