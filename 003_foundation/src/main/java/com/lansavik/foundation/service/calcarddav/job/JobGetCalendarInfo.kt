package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.service.calcarddav.model.CalendarInfosResponse

import io.ktor.client.HttpClient
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Url

import nl.adaptivity.xmlutil.serialization.XML

class JobGetCalendarInfo(
    logger: Logger,
    appInfo: AppInfo,
    private val collectionUrl: String,
) : Job<CalendarFolderInfo?>(logger, appInfo) {

    override suspend fun execute(credential: DavCredential, client: HttpClient): CalendarFolderInfo? {
        var calendarFolderInfo: CalendarFolderInfo? = null
        val davCollection = DavCalendar(client, Url(collectionUrl))
        davCollection.getCalendarInfo { response ->
            println("calendar info response : ${response.status}")

            val xml = XML { autoPolymorphic = true }
            val calendarInfoResponse = xml.decodeFromString(
                CalendarInfosResponse.serializer(),
                response.bodyAsText()
            )
            calendarFolderInfo = calendarInfoResponse.toCalendarFolderInfo()
        }
        return calendarFolderInfo
    }
}
