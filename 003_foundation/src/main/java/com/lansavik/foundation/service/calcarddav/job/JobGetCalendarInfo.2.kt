package com.lansavik.foundation.service.calcarddav.job

import com.lansavik.foundation.extension.extractEmailFromHref
import com.lansavik.foundation.service.calcarddav.model.CalendarInfosResponse
import com.lansavik.foundation.service.calcarddav.model.InviteUser

fun CalendarInfosResponse.toCalendarFolderInfo(): CalendarFolderInfo {
    fun InviteUser.toInviteUserInfo() = InviteUserInfo(
        href = this.href,
        inviteAccessLevel = InviteAccessLevel.fromAccessFields(
            readWrite = this.access?.readWrite,
            read = this.access?.read,
            noAccess = this.access?.noAccess
        ),
        inviteStatus = when {
            this.inviteNoResponse != null -> InviteStatus.NO_RESPONSE
            this.inviteAccepted != null -> InviteStatus.ACCEPTED
            this.inviteDeclined != null -> InviteStatus.DECLINED
            else -> null
        }
    )

    val prop = this.response
        ?.first()?.propstat
        ?.first()?.prop

    return CalendarFolderInfo(
        displayName = prop?.displayName,
        color = prop?.calendarColor,
        description = prop?.calendarDescription,
        timezone = prop?.calendarTimezone,
        acceptRequest = prop?.invite?.userList?.map { it.toInviteUserInfo() },
        owner = prop?.owner?.href?.extractEmailFromHref(),
        calendarInfoResponse = this.response?.first()
    )
}
