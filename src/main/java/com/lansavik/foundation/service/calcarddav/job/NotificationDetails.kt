/*
 * Wraps a decoded CalDAV sharing notification and exposes read-only views of it. The notification
 * may hold an inviteNotification part, an inviteReply part or neither. Each property reads one
 * part and falls back to false, null, an empty string or UNKNOWN when that part is absent.
 * notificationUrl is the one mutable field and is not set by this class.
 */
package com.lansavik.foundation.service.calcarddav.job

import com.lansavik.foundation.service.calcarddav.model.Notification
import kotlinx.serialization.Serializable

@Serializable
data class NotificationDetails(
    val notification: Notification
) {
    var notificationUrl:String? = null

    val isInviteNotification:Boolean
        get() = notification.inviteNotification != null

    /**
     * True when any supported component is VEVENT, so a calendar that also supports VTODO still
     * counts.
     */
    val isVEventNotification:Boolean
        get() = notification.inviteNotification?.supportedCalendarComponentSet?.comp?.any { it.name == "VEVENT" } ?: false

    /**
     * True only for a set of exactly one VTODO; e.g. [VEVENT, VTODO] is false here but true for
     * isVEventNotification.
     */
    val isVTodoNotification:Boolean
        get() = notification.inviteNotification?.supportedCalendarComponentSet?.comp?.let { comps ->
            comps.size == 1 && comps.first().name == "VTODO"
        } ?: false


    val isInviteNotificationSummary:String?
        get() = notification.inviteNotification?.summary


    val createIn:String
        get() = notification.inviteNotification?.organizer?.href ?: ""


    /**
     * Access fields are checked as read-write, then read, then no-access; the first present wins,
     * and a missing access block also gives UNKNOWN.
     */
    fun getAccessLevel() = notification.inviteNotification?.access?.let {
        when {
            it.readWrite != null -> InviteAccessLevel.READ_WRITE
            it.read != null -> InviteAccessLevel.READ
            it.noAccess != null -> InviteAccessLevel.NO_ACCESS
            else -> InviteAccessLevel.UNKNOWN
        }
    } ?: InviteAccessLevel.UNKNOWN

    /**
     * Gives only NO_RESPONSE or UNKNOWN; accepted and declined come from the reply part.
     */
    val inviteNotificationStatus:InviteStatus
        get() = if (notification.inviteNotification?.inviteNoResponse != null) {
                InviteStatus.NO_RESPONSE
            } else {
                InviteStatus.UNKNOWN
            }

    val inviteNotificationHref:String?
        get() = notification.inviteNotification?.href


    val isInviteReply:Boolean
        get() = notification.inviteReply != null

    val isInviteAccepted:Boolean
        get() = notification.inviteReply?.inviteAccepted != null

    val isInviteDeclined:Boolean
        get() = notification.inviteReply?.inviteDeclined != null


    val inviteReplyHref:String?
        get() = notification.inviteReply?.href

    val isInviteReplySummary:String?
        get() = notification.inviteReply?.summary

    fun inReplyUrl(): String? {
        return notification.inviteReply?.hostUrl?.href
    }

    /**
     * Accepted wins when both reply flags are set.
     */
    fun getInviteReplyStatus():InviteStatus {
        return notification.inviteReply?.let {
            when {
                it.inviteAccepted != null -> InviteStatus.ACCEPTED
                it.inviteDeclined != null -> InviteStatus.DECLINED
                else -> InviteStatus.UNKNOWN
            }
        } ?: InviteStatus.UNKNOWN
    }

    // Combined status: only defined when an invite notification is present
    fun getInviteStatus():InviteStatus {
        val inviteNotification = notification.inviteNotification
        if (inviteNotification != null) {
            if (inviteNotification.inviteNoResponse != null) {
                return InviteStatus.NO_RESPONSE
            }

            // With an invite that is not pending, the reply decides, e.g. a reply with
            // inviteAccepted gives ACCEPTED; a reply with no invite gives UNKNOWN.
            return notification.inviteReply?.let {
                        when {
                            it.inviteAccepted != null -> InviteStatus.ACCEPTED
                            it.inviteDeclined != null -> InviteStatus.DECLINED
                            else -> InviteStatus.UNKNOWN
                        }
                    } ?: InviteStatus.UNKNOWN
        }
        return InviteStatus.UNKNOWN
    }

    companion object
}
