package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar

import co.touchlab.kermit.Logger

import com.lansavik.foundation.extension.collectionUrl
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavFetchItem
import com.lansavik.foundation.model.calcarddav.DavFolder

import io.ktor.client.HttpClient

import korlibs.time.Date
import korlibs.time.DateTime

class JobCalendarQueryBetween(
    logger: Logger,
    appInfo: AppInfo,
    private val davFolder: DavFolder,
    private val startMillis: Long,
    private val endMillis: Long,
) : Job<List<DavFetchItem>>(logger, appInfo) {

    override suspend fun execute(
        credential: DavCredential,
        client: HttpClient,
    ): List<DavFetchItem> {
        val start = fromMillis(startMillis)
        val end = fromMillis(endMillis)

        val davCollection = (DavCalendar(
            client,
            davFolder.collectionUrl()
        ))

        val remoteItemList = davCollection.calendarQueryBetween(
            start = start,
            end = end
        )

        return remoteItemList.map {
            DavFetchItem(
                serverId = it.serverId,
                eTag = it.eTag,
                scheduleTag = it.scheduleTag,
                icsString = it.data
            )
        }
    }

    private fun fromMillis(millis: Long): Date {
        val dateTime = DateTime.fromUnixMillis(millis)
        return dateTime.date
    }

}
