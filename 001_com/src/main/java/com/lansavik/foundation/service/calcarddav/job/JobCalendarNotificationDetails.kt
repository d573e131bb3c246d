package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential

import io.ktor.client.HttpClient
import io.ktor.http.Url

import java.util.concurrent.atomic.AtomicReference

class JobCalendarNotificationDetails(
    logger: Logger,
    appInfo: AppInfo,
    private val notificationUrl: Url,
) : Job<NotificationDetails?>(logger, appInfo) {

    override suspend fun execute(
        credential: DavCredential,
        client: HttpClient,
    ): NotificationDetails? {
        // Filled in by the response callback
        val notificatgions = AtomicReference<NotificationDetails?>()

        val davCollection = DavCalendar(
            client,
            notificationUrl
        )

        davCollection.getNotificationDetails(
            notificationUrl,
            JobCalendarNotificationDetailsExecuteClosure2(notificatgions)
        )

        return notificatgions.get()
    }
}
