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
    private val endMillis: Long
) : Job(logger, appInfo) {

    override suspend fun execute(credential: DavCredential, client: HttpClient): List<FreeBusyResponse> {
        val start = fromMillis(startMillis)
        val end = fromMillis(endMillis)

        // Free/busy is queried against the user's home set collection
        val userHomeSetUrl = "$userUrl/user/$emailAddress/"

        val davCalendar = DavCalendar(client, Url(userHomeSetUrl))

        try {
            val freebusyItems = mutableListOf<FreeBusyItem>()

            davCalendar.fetchFreebusy(start, end, object : ResponseCallback {
                override suspend fun onResponse(response: HttpResponse) {
                    if (!response.status.isSuccess()) {
                        logger.w("Failed to fetch freebusy status:${response.status}")
                        return
                    }

                    val body = response.bodyAsText()
                    if (body.isBlank()) {
                        logger.w("No calendar data in freebusy response")
                        return
                    }

                    val parsed = FreeBusyParser.parseVFreebusy(body, logger)
                    freebusyItems.addAll(parsed)
                }
            })

            return listOf(FreeBusyResponse(emailAddress, freebusyItems))

        } catch (e: Exception) {
            logger.w("Failed to fetch freebusy for $emailAddress: ${e.message}", e)
        }

        return listOf(FreeBusyResponse(emailAddress, emptyList()))
    }

    private fun fromMillis(millis: Long): DateTime {
        return DateTime(millis)
    }
}
