/*
 * Maps the CalendarServer invite-reply XML element to a data class through xmlutil serialization,
 * with href in the DAV: namespace and every other child in the CalendarServer namespace.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Each property is written as a child element, not an attribute. href, hostUrl and inReplyTo have
 * no default, so decoding fails when they are absent; the accepted, declined and summary elements
 * may be omitted and then decode as null.
 */
@Serializable
@XmlSerialName("invite-reply", namespace = "http://calendarserver.org/ns/", prefix = "CS")
data class InviteReply(
    @XmlElement(true)
    @XmlSerialName("href", namespace = "DAV:", prefix = "D")
    val href: String,

    @XmlElement(true)
    @XmlSerialName("invite-accepted", namespace = "http://calendarserver.org/ns/", prefix = "CS")
    val inviteAccepted: String? = null,

    @XmlElement(true)
    @XmlSerialName("invite-declined", namespace = "http://calendarserver.org/ns/", prefix = "CS")
    val inviteDeclined: String? = null,

    @XmlElement(true)
    @XmlSerialName("hosturl", namespace = "http://calendarserver.org/ns/", prefix = "CS")
    val hostUrl: HostUrl,

    @XmlElement(true)
    @XmlSerialName("in-reply-to", namespace = "http://calendarserver.org/ns/", prefix = "CS")
    val inReplyTo: String,

    @XmlElement(true)
    @XmlSerialName("summary", namespace = "http://calendarserver.org/ns/", prefix = "CS")
    val summary: String? = null,
)
