/*
 * Fetches calendar data for a list of event URLs in one CalDAV multiget request against the
 * folder's collection, turning each usable response into a DavFetchItem. A callback collects
 * results into a local list that is returned once the request finishes. Responses that failed,
 * lack an ETag or lack calendar data are logged and dropped, so the result can hold fewer items
 * than were requested.
 */
package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar
import at.bitfire.dav4jvm.MultiResponseCallback
import at.bitfire.dav4jvm.Response
import at.bitfire.dav4jvm.property.CalendarData
import at.bitfire.dav4jvm.property.GetETag
import at.bitfire.dav4jvm.property.ScheduleTag

import co.touchlab.kermit.Logger

import com.lansavik.foundation.extension.collectionUrl
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavFetchItem
import com.lansavik.foundation.model.calcarddav.DavFolder

import io.ktor.client.HttpClient
import io.ktor.http.Url

class JobCalDavMultiget(
    logger: Logger,
    appInfo: AppInfo,
    private val davFolder: DavFolder,
    private val eventUrls: List<String>
) : Job<List<DavFetchItem>>(logger, appInfo) {
    override suspend fun execute(credential: DavCredential, client: HttpClient): List<DavFetchItem> {
        // With no URLs, no network request is made.
        if (eventUrls.isEmpty()) return emptyList()
        val davCollection = DavCalendar(client, davFolder.collectionUrl())
        val events = mutableListOf<DavFetchItem>()
        // Multiget calls this once per response; it appends to events, which is read only after
        // multiget returns.
        val callback = object : MultiResponseCallback {
            override suspend fun onResponse(davResponse: Response, relation: Response.HrefRelation) {
                if (!davResponse.isSuccess()) {
                    logger.w { "[multiget] Failed to fetch ${davResponse.requestedUrl} status:${davResponse.status}" }
                    return
                }
                val eTag = davResponse[GetETag::class]?.eTag
                // A blank ETag counts as missing, so that item is skipped.
                if (eTag.isNullOrBlank()) {
                    logger.w { "[multiget] No eTag for ${davResponse.requestedUrl}" }
                    return
                }
                // The schedule tag is optional and may be stored as null.
                val scheduleTag = davResponse[ScheduleTag::class]?.scheduleTag
                val webDavData = davResponse[CalendarData::class]
                val serverId = davResponse.hrefName()
                if (webDavData?.iCalendar == null) {
                    logger.w { "[multiget] No calendar data for ${davResponse.requestedUrl}" }
                    return
                }
                // The null check just above guarantees this value is non-null.
                val data = webDavData.iCalendar!!

                events.add(DavFetchItem(
                    serverId = serverId,
                    eTag = eTag,
                    scheduleTag = scheduleTag,
                    data = data
                ))
            }
        }

        val urls = eventUrls.map { Url(it) }
        // Asks the server for iCalendar 2.0 data.
        davCollection.multiget(urls, "text/calendar", "2.0", callback)

        logger.d { "[multiget] Successfully fetched ${events.size} events out of ${eventUrls.size} requested" }
        return events
    }
}
