package com.lansavik.foundation.service.calcarddav.job

import com.lansavik.foundation.service.calcarddav.model.Notification

import kotlinx.serialization.Serializable

@Serializable
data class NotificationDetails (
    val notification: Notification,
) {
    var notificationUrl: String? = null

    fun isInviteNotification(): Boolean {
        return this.notification.inviteNotification != null
    }

    fun isInviteNotificationSummary(): String?{
        return this.notification?.inviteNotification?.summary
    }

    fun getCreateIn(): String{
        return this.notification?.inviteNotification?.organizer?.href ?: ""
    }



    fun getAccessLevel(): InviteAccessLevel{
        return this.notification?.inviteNotification?.access?.let { access ->
            when{
                access.readWrite != null -> InviteAccessLevel.READ_WRITE
                access.read != null -> InviteAccessLevel.READ
                access.noAccess != null -> InviteAccessLevel.NO_ACCESS
                else -> InviteAccessLevel.UNKNOWN
            }
        } ?: InviteAccessLevel.UNKNOWN
    }

    fun getInviteNotificationStatus(): InviteStatus{
        return this.notification?.inviteNotification?.let { n ->
            when{
                n.inviteNoResponse != null -> InviteStatus.NO_RESPONSE

                else -> InviteStatus.UNKNOWN
            }
        } ?: InviteStatus.UNKNOWN
    }

    fun getInviteNotificationHref(): String? {
        return this.notification?.inviteNotification?.href
    }

    fun isInviteReply(): Boolean {
        return this.notification.inviteReply != null
    }

    fun isInviteAccepted(): Boolean {
        return this.notification.inviteReply?.inviteAccepted != null
    }

    fun isInviteDeclined(): Boolean {
        return this.notification.inviteReply?.inviteDeclined != null
    }

    fun getInviteReplyHref(): String? {
        return this.notification?.inviteReply?.href
    }

    fun isInviteReplySummary(): String?{
        return this.notification?.inviteReply?.summary
    }

    fun getInviteReplyStatus(): InviteStatus{
        return this.notification?.inviteReply?.let { n ->
            when{
                n.inviteAccepted != null -> InviteStatus.ACCEPTED
                n.inviteDeclined != null -> InviteStatus.DECLINED
                else -> InviteStatus.UNKNOWN
            }
        } ?: InviteStatus.UNKNOWN
    }

    // Combined status: only defined when an invite notification is present
    fun getInviteStatus(): InviteStatus{
        return this.notification?.inviteNotification?.let { n ->
            when{
                n.inviteNoResponse != null -> InviteStatus.NO_RESPONSE
                this.notification.inviteReply?.inviteAccepted != null -> InviteStatus.ACCEPTED
                this.notification.inviteReply?.inviteDeclined != null -> InviteStatus.DECLINED
                else -> InviteStatus.UNKNOWN
            }
        } ?: InviteStatus.UNKNOWN
    }


}
