/*
 * Asks a CalDAV server for one user's free/busy time between two instants and returns it as a
 * one-element list. The response callback runs during fetchFreebusy and parses a successful
 * VFREEBUSY body into items gathered in a local list. So the list and the unknown flag are
 * complete when the result is built. A failed status or an exception marks the user unknown
 * instead of failing the job.
 */
package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar
import at.bitfire.dav4jvm.ResponseCallback

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.FreeBusyItem
import com.lansavik.foundation.model.calcarddav.FreeBusyResponse
import com.lansavik.foundation.service.calcarddav.FreeBusyParser

import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Url
import io.ktor.http.isSuccess

import korlibs.time.DateTime

class JobCalDavFetchFreebusy(
    logger: Logger,
    appInfo: AppInfo,
    private val emailAddress: String,
    private val userUrl: String,
    private val startMillis: Long,
    private val endMillis: Long,
) : Job<List<FreeBusyResponse>>(logger, appInfo) {

    override suspend fun execute(
        credential: DavCredential,
        client: HttpClient,
    ): List<FreeBusyResponse> {

        val start = fromMillis(startMillis)
        val end = fromMillis(endMillis)
        // Free/busy is queried against the user's home set collection
        val uerHomeSetUrl = userUrl.trimEnd('/') + "/user/" + emailAddress + "/"
        val davCollection = DavCalendar(
            httpClient = client,
            location = Url(uerHomeSetUrl),
        )

        val items = mutableListOf<FreeBusyItem>()
        var isUnknownUser = false

        val callback = object : ResponseCallback {
            override suspend fun onResponse(httpResponse: HttpResponse) {
                if (!httpResponse.status.isSuccess()) {
                    logger.w { "Failed to fetch freebusy status:${httpResponse.status}" }
                    isUnknownUser = true
                    return
                }

                val calendarData = httpResponse.bodyAsText()
                // A blank body is no error: the user stays known, with no busy items.
                if (calendarData.isBlank()) {
                    logger.w { "No calendar data in freebusy response" }
                    return
                }

                val parsed = FreeBusyParser.parseVFreebusy(calendarData, logger)
                items.addAll(parsed)
            }
        }

        try {
            davCollection.fetchFreebusy(start, end, callback)
            return listOf(FreeBusyResponse(emailAddress, items, unknown = isUnknownUser))
        } catch (e: Exception) {
            logger.w(e) { "Failed to fetch freebusy for $emailAddress: ${e.message}" }
            return listOf(FreeBusyResponse(emailAddress, emptyList(), unknown = true))
        }
    }

    private fun fromMillis(ts: Long) = DateTime(ts)
}
