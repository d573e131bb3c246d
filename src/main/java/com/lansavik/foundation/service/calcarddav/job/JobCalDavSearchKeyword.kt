/*
 * Searches one CalDAV collection for events whose summary, description or location match a
 * keyword, optionally bounded by dates and skipping the given sync ids, and copies each row
 * returned by calendarQueryByKeyword into a DavFetchItem.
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

class JobCalDavSearchKeyword(
    logger: Logger,
    appInfo: AppInfo,
    private val davFolder: DavFolder,
    private val start: Long?,
    private val end: Long?,
    private val keyword: String,
    private val excludedSyncIds: Set<String> = emptySet()
) : Job<List<DavFetchItem>>(logger, appInfo) {
    override suspend fun execute(credential: DavCredential, client: HttpClient): List<DavFetchItem> {
        val filters = arrayOf("SUMMARY", "DESCRIPTION", "LOCATION")
        // A missing start or end is passed on as null rather than converted.
        val startDate = start?.let { fromMillis(it) }
        val endDate = end?.let { fromMillis(it) }

        val davCollection = DavCalendar(client, davFolder.collectionUrl())
        val searchList = davCollection.calendarQueryByKeyword(
            "VEVENT",
            startDate,
            endDate,
            keyword,
            filters,
            excludedSyncIds
        )
        return searchList.map { row ->
            DavFetchItem(
                serverId = row.serverId,
                eTag = row.eTag,
                scheduleTag = row.scheduleTag,
                data = row.data
            )
        }
    }

    /**
     * Keeps only the UTC calendar date and drops the time of day; e.g. 23:30 UTC on a day maps to
     * that day whatever the device time zone.
     */
    private fun fromMillis(millis: Long): Date {
        return DateTime.fromUnixMillis(millis).date
    }
}
