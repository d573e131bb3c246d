/*
 * Fetches the iCalendar bodies for a batch of event items with one calendar multiget on the
 * folder's collection URL, passing no content type or version. Responses go through the same
 * filter as contacts: failed statuses are logged and skipped, and entries without an ETag are
 * skipped. Successful entries are collected into the list returned after multiget finishes.
 */
package com.lansavik.foundation.service.calcarddav.job.fetch

import at.bitfire.dav4jvm.DavCalendar
import at.bitfire.dav4jvm.MultiResponseCallback
import at.bitfire.dav4jvm.Response
import at.bitfire.dav4jvm.property.CalendarData
import at.bitfire.dav4jvm.property.GetETag
import at.bitfire.dav4jvm.property.ScheduleTag

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.DavErrorException
import com.lansavik.foundation.extension.collectionUrl
import com.lansavik.foundation.model.calcarddav.DavFetchItem
import com.lansavik.foundation.model.calcarddav.DavFolder
import com.lansavik.foundation.model.calcarddav.DavItem

import io.ktor.client.HttpClient
import io.ktor.http.Url

internal class JobEventFetcher(
    private val logger: Logger,
    private val davFolder: DavFolder,
    private val client: HttpClient
) : JobFetcher {

    override suspend fun execute(davItems: List<DavItem>): List<DavFetchItem> {
        val davCollection = DavCalendar(client, davFolder.collectionUrl())

        // This list is appended to from the callback, so the returned order and count follow the
        // server's responses, not davItems.
        val items = mutableListOf<DavFetchItem>()

        davCollection.multiget(davItems.map { Url(it.url) }, callback = object : MultiResponseCallback {
            override suspend fun onResponse(response: Response, relation: Response.HrefRelation) {
                if (!response.isSuccess()) {
                    logger.w { "[carddav] Failed to muli-get ${response.href} status:${response.status}" }
                    return
                }

                val eTag = response[GetETag::class]?.eTag

                // Both null and blank ETags are skipped with no log entry, and an ETag made only
                // of whitespace counts as blank.
                if (eTag.isNullOrBlank()) {
                    return
                }

                val scheduleTag = response[ScheduleTag::class]?.scheduleTag

                val calendarData = response[CalendarData::class]?.iCalendar
                if (calendarData != null) {
                    items.add(
                        DavFetchItem(
                            serverId = response.hrefName(),
                            eTag = eTag,
                            scheduleTag = scheduleTag,
                            data = calendarData
                        )
                    )
                } else {
                    // Missing calendar data on a successful response that has an ETag raises
                    // DavErrorException instead of being skipped.
                    throw DavErrorException(message = "should not be empty - calendar data")
                }
            }
        })

        return items
    }

}
