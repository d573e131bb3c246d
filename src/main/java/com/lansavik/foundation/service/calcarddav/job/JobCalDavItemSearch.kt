/*
 * Looks up one event by its iCalendar UID in a CalDAV collection. calendarQueryByUid sends the
 * VEVENT query, and the multistatus callback turns each successful entry with an ETag into a
 * DavFetchItem held in a local. execute returns that item, or null when nothing matched.
 */
package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar
import at.bitfire.dav4jvm.MultiResponseCallback
import at.bitfire.dav4jvm.Response
import at.bitfire.dav4jvm.property.CalendarData
import at.bitfire.dav4jvm.property.GetETag
import at.bitfire.dav4jvm.property.ScheduleTag

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.DavErrorException
import com.lansavik.foundation.extension.collectionUrl
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavFetchItem
import com.lansavik.foundation.model.calcarddav.DavFolder

import io.ktor.client.HttpClient

class JobCalDavItemSearch(
    logger: Logger, appInfo: AppInfo,
    private val davFolder: DavFolder,
    private val uid: String
) : Job<DavFetchItem?>(logger, appInfo) {

    override suspend fun execute(
        credential: DavCredential,
        client: HttpClient
    ): DavFetchItem? {
        // Written by the callback; if several entries match, the last one handled wins.
        var dav: DavFetchItem? = null

        val davCollection = DavCalendar(
            httpClient = client,
            location = davFolder.collectionUrl()
        )

        // result Items
        val callback = object : MultiResponseCallback {
            override suspend fun onResponse(response: Response, relation: Response.HrefRelation) {
                // A failed entry is logged and skipped rather than ending the search.
                if (response.isSuccess().not()) {
                    logger.w { "[carddav] Failed to calendarQueryByUid ${response.href} status:${response.status}" }
                    return
                }

                val eTag = response[GetETag::class]?.eTag
                // An entry without an ETag is skipped and leaves the result unchanged.
                if (eTag.isNullOrBlank()) return

                val scheduleTag: String? = response[ScheduleTag::class]?.scheduleTag
                val calendarData = response[CalendarData::class]
                val serverId = response.hrefName()

                // An entry that has an ETag but no calendar data throws DavErrorException out of
                // execute.
                calendarData?.iCalendar?.let { iCalData ->
                    dav = DavFetchItem(serverId, eTag, scheduleTag, iCalData)
                } ?: throw DavErrorException(extra = "should not be empty - calendar data")
            }
        }

        davCollection.calendarQueryByUid(
            componentName = "VEVENT",
            uid = uid,
            callback = callback
        )

        return dav
    }

}
