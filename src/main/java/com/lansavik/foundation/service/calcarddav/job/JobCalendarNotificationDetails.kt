/*
 * Fetches one calendar notification from notificationUrl through
 * DavCalendar.getNotificationDetails. It decodes the response body as XML into a Notification and
 * returns it wrapped in NotificationDetails, tagged with that URL. It runs inside Job.execute, so
 * the client is already authenticated.
 */
package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar
import at.bitfire.dav4jvm.ResponseCallback

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.service.calcarddav.model.Notification

import io.ktor.client.HttpClient
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Url

import nl.adaptivity.xmlutil.serialization.XML

class JobCalendarNotificationDetails(
    logger: Logger,
    appInfo: AppInfo,
    private val notificationUrl: Url
) : Job<NotificationDetails?>(logger, appInfo) {
    override suspend fun execute(
        credential: DavCredential,
        client: HttpClient
    ): NotificationDetails? {
        // Filled in by the response callback
        var notificationDetails: NotificationDetails? = null

        val davCollection = DavCalendar(client, notificationUrl)
        val callback = ResponseCallback { response ->
            println("calendar notification details response : ${response.status}")
            val responseContent = response.bodyAsText()
            val xml = XML {
                // autoPolymorphic lets xmlutil choose subclasses of polymorphic fields from the
                // element names.
                autoPolymorphic = true
            }
            // The qualified this is needed because inside apply, notificationUrl refers to the
            // NotificationDetails property rather than this job's Url.
            notificationDetails = NotificationDetails(xml.decodeFromString(Notification.serializer(), responseContent)).apply { notificationUrl = this@JobCalendarNotificationDetails.notificationUrl.toString() }
        }
        davCollection.getNotificationDetails(notificationUrl, callback)
        // This is null if the callback never ran.
        return notificationDetails
    }
}
