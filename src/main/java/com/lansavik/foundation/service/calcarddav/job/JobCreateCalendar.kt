/*
 * Creates a calendar collection at homeSetUrl plus randomUid through DavCalendar.createCalendar,
 * with a display name, color and optional time zone, and reports whether the server answered with
 * a success status.
 */
package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar
import at.bitfire.dav4jvm.ResponseCallback

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential

import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Url
import io.ktor.http.isSuccess

/**
 * Create a calendar
 */
class JobCreateCalendar internal constructor(
    logger: Logger,
    appInfo: AppInfo,
    private val homeSetUrl: String,
    private val randomUid: String,
    private val calendarName: String,
    private val calendarColor: String,
    private val timezone: String?,
) : Job<Boolean>(logger, appInfo) {
    override suspend fun execute(credential: DavCredential, client: HttpClient): Boolean {
        // Set by the response callback once the calendar is created
        var createdCalendar = false

        // The parts are joined as they are, so homeSetUrl must end with a slash; e.g. base/ and
        // abc give base/abc/.
        val newUrl = homeSetUrl + randomUid + "/"
        val davCollection = DavCalendar(client, Url(newUrl))

        davCollection.createCalendar(
            displayName = calendarName,
            color = calendarColor,
            timezone = timezone,
            callback = object : ResponseCallback {
                override suspend fun onResponse(response: HttpResponse) {
                    println("calendar create response : ${response.status}")
                    if (response.status.isSuccess()) {
                        createdCalendar = true
                    }
                }
            }
        )

        // Stays false if the callback is never called or sees a failure status; exceptions from
        // createCalendar are not caught here.
        return createdCalendar
    }
}
