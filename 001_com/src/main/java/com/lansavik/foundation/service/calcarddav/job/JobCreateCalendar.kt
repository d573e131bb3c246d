package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential

import io.ktor.client.HttpClient
import io.ktor.http.Url

import java.util.concurrent.atomic.AtomicReference

class JobCreateCalendar(
    logger: Logger,
    appInfo: AppInfo,
    private val homeSetUrl: String,
    private val randomUid: String,
    private val calendarName: String,
    private val calendarColor: String,
    private val timezone: String?,
) : Job<Boolean>(logger, appInfo) {

    override suspend fun execute(
        credential: DavCredential,
        client: HttpClient,
    ): Boolean {
        // Set by the response callback once the calendar is created
        val createdCalendar = AtomicReference<Boolean?>(false)

        val newUrl = "$homeSetUrl$randomUid/"

        val davCalendar = DavCalendar(
            client,
            Url(newUrl),
        )

        davCalendar.createCalendar(
            calendarName,
            calendarColor,
            timezone = timezone,
            callback = JobCreateCalendarExecuteClosure2(createdCalendar)
        )

        return createdCalendar.get() == true
    }
}
