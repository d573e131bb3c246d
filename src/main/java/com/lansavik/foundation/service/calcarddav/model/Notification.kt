/*
 * Maps the CalendarServer "notification" XML element to a data class through kotlinx.serialization
 * and xmlutil, with every property written as a CS-namespace child element.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Only dtstamp is required; a notification lacking invite-notification or invite-reply still
 * decodes, leaving that property null.
 */
@Serializable
@XmlSerialName("notification", "http://calendarserver.org/ns/", "CS")
public data class Notification(
    @XmlElement(true)
    @XmlSerialName("dtstamp", "http://calendarserver.org/ns/", "CS")
    public val dtstamp: String,
    @XmlElement(true)
    @XmlSerialName("invite-notification", "http://calendarserver.org/ns/", "CS")
    public val inviteNotification: InviteNotification? = null,
    @XmlElement(true)
    @XmlSerialName("invite-reply", "http://calendarserver.org/ns/", "CS")
    public val inviteReply: InviteReply? = null,
)
