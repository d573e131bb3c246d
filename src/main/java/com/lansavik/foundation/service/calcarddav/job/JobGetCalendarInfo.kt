/*
 * Reads the properties of one calendar collection and maps them to a CalendarFolderInfo. The
 * getCalendarInfo callback decodes the XML body into CalendarInfosResponse with xmlutil and
 * converts it with toCalendarFolderInfo. That function reads the first response and its first
 * propstat, and turns each sharing invitee into an InviteUserInfo with its access level and
 * status.
 */
package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.service.calcarddav.model.CalendarInfosResponse

import io.ktor.client.HttpClient
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Url

import com.lansavik.foundation.extension.extractEmailFromHref
import com.lansavik.foundation.service.calcarddav.model.InviteUser
import nl.adaptivity.xmlutil.serialization.XML

class JobGetCalendarInfo(
    logger: Logger,
    appInfo: AppInfo,
    private val collectionUrl: String,
) : Job<CalendarFolderInfo?>(logger, appInfo) {

    override suspend fun execute(credential: DavCredential, client: HttpClient): CalendarFolderInfo? {
        // Set by the callback; stays null if the callback is never called.
        var calendarFolderInfo: CalendarFolderInfo? = null
        val davCollection = DavCalendar(client, Url(collectionUrl))
        davCollection.getCalendarInfo { response ->
            println("calendar info response : ${response.status}")

            val xml = XML { autoPolymorphic = true }
            // A body that does not fit CalendarInfosResponse makes decodeFromString throw, and
            // nothing here catches it.
            val calendarInfoResponse = xml.decodeFromString(
                CalendarInfosResponse.serializer(),
                response.bodyAsText()
            )
            calendarFolderInfo = calendarInfoResponse.toCalendarFolderInfo()
        }
        return calendarFolderInfo
    }
}

fun CalendarInfosResponse.toCalendarFolderInfo(): CalendarFolderInfo {
    // Status checks run in order, so an invitee flagged both no-response and accepted counts as
    // NO_RESPONSE; when none of the three flags is set, the status is null.
    fun InviteUser.toInviteUserInfo() = InviteUserInfo(
        href = this.href,
        accessLevel = InviteAccessLevel.fromAccessFields(
            readWrite = this.access?.readWrite,
            read = this.access?.read,
            noAccess = this.access?.noAccess
        ),
        status = when {
            this.inviteNoResponse != null -> InviteStatus.NO_RESPONSE
            this.inviteAccepted != null -> InviteStatus.ACCEPTED
            this.inviteDeclined != null -> InviteStatus.DECLINED
            else -> null
        }
    )

    // A null list gives null fields, but an empty one makes first() throw NoSuchElementException.
    val prop = this.response
        ?.first()?.propstat
        ?.first()?.prop

    return CalendarFolderInfo(
        displayName = prop?.displayName,
        color = prop?.calendarColor,
        description = prop?.calendarDescription,
        timezone = prop?.calendarTimezone,
        inviteUserList = prop?.invite?.userList?.map { it.toInviteUserInfo() },
        owner = prop?.owner?.href?.extractEmailFromHref(),
        info = this.response?.first()
    )
}
