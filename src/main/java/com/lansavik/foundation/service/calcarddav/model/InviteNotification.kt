/*
 * Describes a CalendarServer invite notification for XML reading and writing with xmlutil. Each
 * property maps to one child element of the CS-namespaced invite-notification root; href uses the
 * DAV: namespace and the component set uses the CalDAV namespace.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName("invite-notification", "http://calendarserver.org/ns/", "CS")
data class InviteNotification(
    @XmlElement(true)
    @XmlSerialName("uid", "http://calendarserver.org/ns/", "CS")
    val uid: String,
    @XmlElement(true)
    @XmlSerialName("href", "DAV:", "D")
    val href: String,
    @XmlElement(true)
    @XmlSerialName("invite-noresponse", "http://calendarserver.org/ns/", "CS")
    val inviteNoResponse: String? = null,
    @XmlElement(true)
    @XmlSerialName("access", "http://calendarserver.org/ns/", "CS")
    val access: Access,
    @XmlElement(true)
    @XmlSerialName("hosturl", "http://calendarserver.org/ns/", "CS")
    val hostUrl: HostUrl,
    @XmlElement(true)
    @XmlSerialName("organizer", "http://calendarserver.org/ns/", "CS")
    val organizer: Organizer,
    @XmlElement(true)
    @XmlSerialName("summary", "http://calendarserver.org/ns/", "CS")
    val summary: String,
    @XmlElement(true)
    @XmlSerialName("supported-calendar-component-set", "urn:ietf:params:xml:ns:caldav", "C")
    val supportedCalendarComponentSet: SupportedCalendarComponentList
)
