/*
 * Lists the notification entries under a user URL as href and ETag pairs. `execute` builds a
 * `DavCalendar` on `userUrl` and passes `getCalendarNotifications` a callback that parses the
 * multistatus XML body into `NotificationsResponse`. The callback appends to a local list, and
 * `execute` returns that list once the call returns.
 */
package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar
import at.bitfire.dav4jvm.ResponseCallback

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.service.calcarddav.model.NotificationsResponse

import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Url
import io.ktor.http.isSuccess

import nl.adaptivity.xmlutil.serialization.XML

class JobCalendarNotifications internal constructor(
    logger: Logger,
    appInfo: AppInfo,
    private val userUrl: Url,
) : Job<List<CalendarNotification>>(logger, appInfo) {
    override suspend fun execute(credential: DavCredential, client: HttpClient): List<CalendarNotification> {
        // Filled in by the response callback
        val notifications = mutableListOf<CalendarNotification>()
        val davCollection = DavCalendar(client, userUrl)
        davCollection.getCalendarNotifications(
            userUrl,
            object : ResponseCallback {
                // A non-success status returns early and adds nothing, so an error response yields
                // an empty list.
                override suspend fun onResponse(response: HttpResponse) {
                    println("calendar accept response : ${response.status}")
                    if (!response.status.isSuccess()) {
                        return
                    }
                    val xmlString = response.bodyAsText()
                    val xml = XML { autoPolymorphic = true }
                    val multistatusResponse = xml.decodeFromString(NotificationsResponse.serializer(), xmlString)
                    multistatusResponse.responses?.forEach { response ->
                        val href = response.href
                        // Only the first propstat is read for the ETag, so the etag is null when
                        // that propstat or its ETag is missing.
                        val eTag = response.propstats?.firstOrNull()?.prop?.eTag
                        // Responses without an href are skipped, and so are hrefs not ending in
                        // ".xml", such as the collection entry itself.
                        if (href != null) {
                            // Only the .xml entries are notifications
                            if (href.endsWith(".xml"))
                                notifications.add(CalendarNotification(href = href, etag = eTag))
                        }
                    }
                }
            },
        )
        return notifications
    }
}
