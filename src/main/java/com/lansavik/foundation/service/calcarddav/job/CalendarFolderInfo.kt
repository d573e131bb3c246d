/*
 * Holds a calendar folder's display name, color, description, timezone and owner, plus an optional
 * invitee list and info response, all nullable.
 */
package com.lansavik.foundation.service.calcarddav.job

import com.lansavik.foundation.service.calcarddav.model.CalendarInfoResponse

data class CalendarFolderInfo(
    val displayName: String?,
    val color: String?,
    val description: String?,
    val timezone: String?,
    val inviteUserList: List<InviteUserInfo>? = null,
    val owner: String?,
    val info: CalendarInfoResponse? = null
)
