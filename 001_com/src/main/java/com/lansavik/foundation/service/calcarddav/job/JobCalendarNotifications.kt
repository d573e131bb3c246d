package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential

import io.ktor.client.HttpClient
import io.ktor.http.Url

import java.util.concurrent.atomic.AtomicReference

class JobCalendarNotifications(
    logger: Logger,
    appInfo: AppInfo,
    private val userUrl: Url,
) : Job<List<*>?>(logger, appInfo) {

    override suspend fun execute(
        credential: DavCredential,
        client: HttpClient,
    ): List<*>? {
        // Filled in by the response callback
        val notificatgions = AtomicReference<List<*>?>()
        notificatgions.set(ArrayList<Any>())

        val davCollection = DavCalendar(
            client,
            userUrl
        )

        davCollection.getCalendarNotifications(
            userUrl,
            JobCalendarNotificationsExecuteClosure2(notificatgions)
        )

        return notificatgions.get()
    }
}
