/*
 * Builds the job that syncs one CalDAV calendar folder, choosing between a collection-sync job and
 * a property-find/report job. The report job only queries events from a start day a set number of
 * days in the past, with no end bound. Both jobs get `DavCalendar` as their collection factory,
 * and the choice of algorithm comes from the remote sync state, the folder type and the same day
 * range.
 */
package com.lansavik.foundation.service.calcarddav.manager

import at.bitfire.dav4jvm.DavCalendar
import at.bitfire.dav4jvm.MultiResponseCallback
import at.bitfire.dav4jvm.Response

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

import korlibs.time.DateTime
import korlibs.time.days

/**
 * `syncRangeDays` sets how far back the report query reaches and is also passed into algorithm
 * selection.
 */
class CalDavSyncer(
    private val logger: Logger,
    private val appInfo: AppInfo,
    private val davFolder: DavFolder,
    private val credential: DavCredential,
    private val syncRangeDays: Int = 14,
) : BaseDavSyncer(logger, appInfo, davFolder, credential) {

    override fun createSyncJob(remoteSyncState: DavFolderSyncState, syncAlgorithm: DavSyncAlgorithm): Job<DavItems> {
        return when (syncAlgorithm) {
            DavSyncAlgorithm.CollectionSync -> {
                JobSyncCollection(logger, appInfo, davFolder, ::DavCalendar)
            }

            // Only this branch uses `remoteSyncState` and the date window.
            DavSyncAlgorithm.PropFindReportSync -> {
                // With the default 14, the start is 14 days before now, reduced to a calendar day
                // so the query begins at that day's start rather than at the current time of day.
                val now = DateTime.now()
                val startDate = now.minus(syncRangeDays.days)
                val startDateWithZeroTime = startDate.date.dateTimeDayStart.date

                logger.v { "startDate : $startDateWithZeroTime" }

                // The query asks for VEVENT components from the start day, and `end = null` leaves
                // the range open toward the future.
                JobSyncPropFindReport(
                    logger = logger,
                    appInfo = appInfo,
                    davFolder = davFolder,
                    remoteSyncState = remoteSyncState,
                    createCollection = ::DavCalendar,
                    query = { collection, callback ->
                        collection.calendarQuery(
                            filterComp = "VEVENT",
                            start = startDateWithZeroTime,
                            end = null,
                            callback = object : MultiResponseCallback {
                                override suspend fun onResponse(
                                    response: Response,
                                    relation: Response.HrefRelation
                                ) {
                                    // Passes each server response and its href relation to the
                                    // job's callback unchanged.
                                    callback.onResponse(response, relation)
                                }
                            }
                        )
                    }
                )
            }
        }
    }

    override fun createSyncAlgorithm(remoteSyncState: DavFolderSyncState): DavSyncAlgorithm {
        return remoteSyncState.syncAlgorithm(davFolder.type, syncRangeDays)
    }
}
