/*
 * Loads a collection's calendar items between two epoch-millisecond bounds. The bounds become
 * calendar dates, the collection URL comes from the folder, and `calendarQueryBetween` returns
 * remote items that are copied one-to-one into `DavFetchItem`s.
 */
package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar

import co.touchlab.kermit.Logger

import com.lansavik.foundation.extension.collectionUrl
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavFetchItem
import com.lansavik.foundation.model.calcarddav.DavFolder

import io.ktor.client.HttpClient

import korlibs.time.Date
import korlibs.time.DateTime

/**
 * Load the remote items of a dav collection between two dates
 */
class JobCalendarQueryBetween internal constructor(
    logger: Logger,
    appInfo: AppInfo,
    private val davFolder: DavFolder,
    private val startMillis: Long,
    private val endMillis: Long,
) : Job<List<DavFetchItem>>(logger, appInfo) {
    /**
     * Keeps only the date part of the UTC `DateTime`. For example, 90_000_000 ms (25 hours)
     * becomes 1970-01-02 and the hour is dropped.
     */
    private fun fromMillis(millis: Long): Date =
        DateTime.fromUnixMillis(millis).date

    override suspend fun execute(credential: DavCredential, client: HttpClient): List<DavFetchItem> {
        val startDay = fromMillis(startMillis)
        val endDay = fromMillis(endMillis)

        val davCollection = DavCalendar(client, davFolder.collectionUrl())
        // The range has day granularity, so items anywhere on the boundary days are in range even
        // if they fall outside the exact millisecond bounds.
        val remoteItemList = davCollection.calendarQueryBetween(start = startDay, end = endDay)
        return remoteItemList.map { remoteItem ->
            DavFetchItem(
                serverId = remoteItem.serverId,
                eTag = remoteItem.eTag,
                scheduleTag = remoteItem.scheduleTag,
                data = remoteItem.data
            )
        }
    }
}
