/*
 * Asks a CalDAV calendar collection for the VEVENT resources in a time range and gathers version
 * metadata for each one. The folder's collection URL is wrapped in a DavCalendar, and
 * calendarQuery delivers each response to a local callback. That callback fills a shared list,
 * which is returned after the query call finishes. Responses that did not succeed, or that have no
 * eTag, are logged and left out.
 */
package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar
import at.bitfire.dav4jvm.MultiResponseCallback
import at.bitfire.dav4jvm.Response
import at.bitfire.dav4jvm.property.GetETag
import at.bitfire.dav4jvm.property.ScheduleTag

import co.touchlab.kermit.Logger

import com.lansavik.foundation.extension.collectionUrl
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavFolder

import io.ktor.client.HttpClient

import korlibs.time.Date
import korlibs.time.DateTime

/**
 * startMillis and endMillis are Unix epoch milliseconds that bound the query, and each is cut down
 * to a date before it is sent.
 */
class JobCalendarMetadataQuery(
    logger: Logger,
    appInfo: AppInfo,
    private val davFolder: DavFolder,
    private val startMillis: Long,
    private val endMillis: Long,
) : Job<List<DavMetadataItem>>(logger, appInfo) {

    override suspend fun execute(
        credential: DavCredential,
        client: HttpClient,
    ): List<DavMetadataItem> {
        val davCollection = (DavCalendar(
            client,
            davFolder.collectionUrl()
        ))

        val metadataList = mutableListOf<DavMetadataItem>()

        val start = fromMillis(startMillis)
        val end = fromMillis(endMillis)

        // Only this callback writes to metadataList.
        val multiResponseCallback: MultiResponseCallback =
            object : MultiResponseCallback {
                override suspend fun onResponse(
                    davResponse: Response,
                    relation: Response.HrefRelation,
                ) {
                    // A failed response is skipped rather than thrown, so one bad resource does
                    // not stop the rest from being collected.
                    if (!davResponse.isSuccess()) {
                        logger.w { "[metadata] Failed to query ${davResponse.href} status:${davResponse.status}" }
                        return
                    }

                    val href = davResponse.href.toString()

                    val eTag = davResponse[GetETag::class]?.eTag
                    // A null or blank eTag drops the resource, so every returned item has a
                    // non-blank eTag.
                    if (eTag.isNullOrBlank()) {
                        logger.w { "[metadata] No eTag for $href" }
                        return
                    }

                    // The schedule tag is optional and may stay null.
                    val scheduleTag = davResponse[ScheduleTag::class]?.scheduleTag
                    val serverId = davResponse.hrefName()

                    metadataList.add(
                        DavMetadataItem(
                            serverId = serverId,
                            eTag = eTag,
                            scheduleTag = scheduleTag,
                            eventUrl = href,
                        )
                    )
                }
            }

        // metadataList is read only after this call, once the callback has added its items.
        davCollection.calendarQuery(
            "VEVENT",
            start,
            end,
            multiResponseCallback
        )

        logger.d { "[metadata] Retrieved ${metadataList.size} metadata items" }
        return metadataList
    }

    /**
     * The time of day is dropped here, so the range is sent as whole dates taken from the UTC date
     * of each instant.
     */
    private fun fromMillis(millis: Long): Date {
        val dateTime = DateTime.fromUnixMillis(millis)
        return dateTime.date
    }
}
