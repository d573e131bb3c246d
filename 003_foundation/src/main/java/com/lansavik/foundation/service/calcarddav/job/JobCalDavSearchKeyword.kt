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

class JobCalDavSearchKeyword(
    logger: Logger,
    appInfo: AppInfo,
    private val davFolder: DavFolder,
    private val start: Long?,
    private val end: Long?,
    private val keyword: String
) : Job<List<DavFetchItem>>(logger, appInfo) {
    override suspend fun execute(
        credential: DavCredential,
        client: HttpClient
    ): List<DavFetchItem> {
        val filterKeys = arrayOf(
            "SUMMARY",
            "DESCRIPTION",
            "LOCATION"
        )
        val startDate = start?.let {
            it.toDay()
        }
        val endDate = end?.let {
            it.toDay()
        }
        val davCollection = DavCalendar(client, davFolder.collectionUrl)
        val searchList = davCollection
            .calendarQueryByKeyword(
                "VEVENT",
                startDate,
                endDate,
                keyword,
                filterKeys
            )
        return searchList.map {
            DavFetchItem(
                serverId = it.serverId,
                eTag = it.eTag,
                scheduleTag = it.scheduleTag,
                data = it.data
            )
        }
    }

    private fun Long.toDay(): Date {
        val date = DateTime.fromUnixMillis(this)
        return date.date
    }
}
