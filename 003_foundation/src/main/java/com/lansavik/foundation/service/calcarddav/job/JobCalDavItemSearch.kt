package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar
import at.bitfire.dav4jvm.MultiResponseCallback
import at.bitfire.dav4jvm.property.CalendarData
import at.bitfire.dav4jvm.property.GetETag
import at.bitfire.dav4jvm.property.ScheduleTag

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.DavErrorException
import com.lansavik.foundation.extension.collectionUrl
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavFetchItem
import com.lansavik.foundation.model.calcarddav.DavFolder

import io.ktor.client.HttpClient

class JobCalDavItemSearch(
    logger: Logger,
    appInfo: AppInfo,
    private val davFolder: DavFolder,
    private val uid: String
) : Job<DavFetchItem>(logger, appInfo) {
    override suspend fun execute(
        credential: DavCredential,
        client: HttpClient
    ): DavFetchItem? {
        var davFetchItem: DavFetchItem? = null

        val davCollection = DavCalendar(client, davFolder.collectionUrl)
        val callback = MultiResponseCallback { response, _ ->
            if (!response.isSuccess()) {
                logger.w(
                    "[carddav] Failed to calendarQueryByUid ${response.href} " +
                        "status:${response.status}"
                )
                return@MultiResponseCallback
            }
            val eTag = response[GetETag::class]?.eTag
            if (eTag.isNullOrBlank()) return@MultiResponseCallback
            val scheduleTag = response[ScheduleTag::class]?.scheduleTag
            val serverId = response.hrefName()
            val data = response[CalendarData::class]?.iCalendar ?: throw DavErrorException(
                message = "should not be empty - calendar data"
            )
            davFetchItem = DavFetchItem(
                serverId = serverId,
                eTag = eTag,
                scheduleTag = scheduleTag,
                data = data
            )
        }

        davCollection.calendarQueryByUid(
            "VEVENT",
            uid,
            callback
        )
        return davFetchItem
    }
}
