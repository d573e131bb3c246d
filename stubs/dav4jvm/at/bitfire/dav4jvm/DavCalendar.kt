// Stands in for at.bitfire.dav4jvm.DavCalendar of the dav4jvm fork: CalDAV REPORTs (calendar-query, multiget,
// sync), MKCALENDAR / PROPPATCH / DELETE of calendars, and the fork's CalendarServer sharing, notification and
// free-busy requests. The fork's own methods pass every final response to the callback and never throw on a status.
package at.bitfire.dav4jvm

import at.bitfire.dav4jvm.property.CalendarData
import at.bitfire.dav4jvm.property.GetETag
import at.bitfire.dav4jvm.property.ScheduleTag
import io.ktor.client.HttpClient
import io.ktor.http.Url
import korlibs.time.Date
import korlibs.time.DateTime
import korlibs.time.days
import javax.xml.namespace.QName

/** One calendar object found by a query: its name, ETag, Schedule-Tag and iCalendar data. */
data class CalendarQueryItem(val serverId: String, val eTag: String, val scheduleTag: String?, val data: String)

class DavCalendar(httpClient: HttpClient, location: Url) : DavCollection(httpClient, location) {

    private fun utc(date: Date) = "%04d%02d%02dT000000Z".format(date.year, date.month1, date.day)
    private fun utc(time: DateTime) = time.format("yyyyMMdd'T'HHmmss'Z'")

    private fun timeRange(start: String?, end: String?) =
        if (start == null && end == null) "" else
            "<C:time-range" + (start?.let { " start=\"$it\"" } ?: "") + (end?.let { " end=\"$it\"" } ?: "") + "/>"

    private suspend fun query(component: String, filter: String, withData: Boolean, callback: MultiResponseCallback) {
        val props = "<D:prop><D:getetag/><C:schedule-tag/>" + (if (withData) "<C:calendar-data/>" else "") + "</D:prop>"
        val body = Xml.doc(
            "C:calendar-query",
            "$props<C:filter><C:comp-filter name=\"VCALENDAR\"><C:comp-filter name=\"${Xml.esc(component)}\">$filter" +
                "</C:comp-filter></C:comp-filter></C:filter>"
        )
        processMultiStatus(sendChecked("REPORT", body, mapOf("Depth" to "1")), callback)
    }

    private suspend fun queryItems(component: String, filter: String): List<CalendarQueryItem> {
        val items = mutableListOf<CalendarQueryItem>()
        query(component, filter, true) { response, _ ->
            val data = response[CalendarData::class]?.iCalendar
            val eTag = response[GetETag::class]?.eTag
            if (response.isSuccess() && data != null && eTag != null)
                items += CalendarQueryItem(response.hrefName(), eTag, response[ScheduleTag::class]?.scheduleTag, data)
        }
        return items
    }

    private fun textMatch(property: String, text: String) =
        "<C:prop-filter name=\"${Xml.esc(property)}\"><C:text-match collation=\"i;unicode-casemap\">${Xml.esc(text)}</C:text-match></C:prop-filter>"

    suspend fun calendarQuery(filterComp: String, start: Date?, end: Date?, callback: MultiResponseCallback) =
        query(filterComp, timeRange(start?.let(::utc), end?.let(::utc)), false, callback)

    suspend fun calendarQueryByUid(componentName: String, uid: String, callback: MultiResponseCallback) =
        query(componentName, textMatch("UID", uid), true, callback)

    /** CalDAV ANDs prop-filters, so each key is asked in its own query; the results are merged by name. */
    suspend fun calendarQueryByKeyword(
        componentName: String, start: Date?, end: Date?, keyword: String, filterKeys: Array<String>,
        excludedSyncIds: Set<String> = emptySet()
    ): List<CalendarQueryItem> {
        val range = timeRange(start?.let(::utc), end?.let(::utc))
        return filterKeys.flatMap { queryItems(componentName, range + textMatch(it, keyword)) }
            .distinctBy { it.serverId }.filter { it.serverId !in excludedSyncIds }
    }

    /** Events from the start of [start] to the end of [end] (whole days, UTC). */
    suspend fun calendarQueryBetween(start: Date, end: Date): List<CalendarQueryItem> =
        queryItems("VEVENT", timeRange(utc(start), utc((end.dateTimeDayStart + 1.days).date)))

    suspend fun multiget(urls: List<Url>, contentType: String? = null, version: String? = null, callback: MultiResponseCallback) =
        multiget("C:calendar-multiget", CalendarData.NAME, urls, contentType, version, callback)

    suspend fun fetchFreebusy(start: DateTime, end: DateTime, callback: ResponseCallback) = callback.onResponse(
        send("REPORT", Xml.doc("C:free-busy-query", timeRange(utc(start), utc(end))), mapOf("Depth" to "1"))
    )

    suspend fun createCalendar(displayName: String, color: String, timezone: String?, callback: ResponseCallback) {
        val props = "<D:displayname>${Xml.esc(displayName)}</D:displayname>" +
            "<ICAL:calendar-color>${Xml.esc(color)}</ICAL:calendar-color>" +
            (timezone?.let { "<C:calendar-timezone>${Xml.esc(it)}</C:calendar-timezone>" } ?: "") +
            "<C:supported-calendar-component-set><C:comp name=\"VEVENT\"/></C:supported-calendar-component-set>"
        callback.onResponse(send("MKCALENDAR", Xml.doc("C:mkcalendar", "<D:set><D:prop>$props</D:prop></D:set>")))
    }

    suspend fun updateCalendar(displayName: String?, color: String?, callback: ResponseCallback) {
        val props = (displayName?.let { "<D:displayname>${Xml.esc(it)}</D:displayname>" } ?: "") +
            (color?.let { "<ICAL:calendar-color>${Xml.esc(it)}</ICAL:calendar-color>" } ?: "")
        callback.onResponse(send("PROPPATCH", Xml.doc("D:propertyupdate", "<D:set><D:prop>$props</D:prop></D:set>")))
    }

    suspend fun deleteCalendar(callback: ResponseCallback) = callback.onResponse(send("DELETE"))

    suspend fun getCalendarInfo(callback: ResponseCallback) {
        val names = arrayOf(
            QName(Xml.DAV, "resourcetype"), QName(Xml.CALSERVER, "invite"), QName(Xml.DAV, "displayname"),
            QName(Xml.ICAL, "calendar-color"), QName(Xml.CALDAV, "calendar-description"),
            QName(Xml.CALDAV, "supported-calendar-component-set"), QName(Xml.CALDAV, "calendar-timezone"),
            QName(Xml.CALSERVER, "source"), QName(Xml.DAV, "owner")
        )
        callback.onResponse(send("PROPFIND", Xml.propfind(names), mapOf("Depth" to "0")))
    }

    /** PROPFIND allprop, Depth 1, on a notification collection. */
    suspend fun getCalendarNotifications(url: Url, callback: ResponseCallback) =
        callback.onResponse(send("PROPFIND", Xml.doc("D:propfind", "<D:allprop/>"), mapOf("Depth" to "1"), url = url))

    suspend fun getNotificationDetails(url: Url, callback: ResponseCallback) = callback.onResponse(send("GET", url = url))

    suspend fun deleteNotification(url: Url, callback: ResponseCallback) = callback.onResponse(send("DELETE", url = url))

    /** CalendarServer sharing: invites [shareMailto] to this calendar with "read-write" or "read" access. */
    suspend fun requestShareResource(
        shareMailto: String, shareDisplayName: String, comment: String, access: String, callback: ResponseCallback
    ) = callback.onResponse(
        send(
            "POST", Xml.doc(
                "CS:share", "<CS:set><D:href>${Xml.esc(mailto(shareMailto))}</D:href>" +
                    "<CS:common-name>${Xml.esc(shareDisplayName)}</CS:common-name><CS:summary>${Xml.esc(comment)}</CS:summary>" +
                    (if (access == "read-write") "<CS:read-write/>" else "<CS:read/>") + "</CS:set>"
            )
        )
    )

    suspend fun requestDeleteShareResource(shareMailto: String, callback: ResponseCallback) = callback.onResponse(
        send("POST", Xml.doc("CS:share", "<CS:remove><D:href>${Xml.esc(mailto(shareMailto))}</D:href></CS:remove>"))
    )

    /** Answers the invitation at this (notification) location; a 2xx answer names the new calendar in Location. */
    suspend fun responseShareCalendar(createIn: String, accept: Boolean, comment: String?, callback: ResponseCallback) =
        callback.onResponse(
            send(
                "POST", Xml.doc(
                    "CS:invite-reply", "<D:href>${Xml.esc(createIn)}</D:href>" +
                        (if (accept) "<CS:invite-accepted/>" else "<CS:invite-declined/>") +
                        (comment?.let { "<CS:summary>${Xml.esc(it)}</CS:summary>" } ?: "")
                )
            )
        )

    private fun mailto(address: String) = if (address.startsWith("mailto:")) address else "mailto:$address"
}
