/*
 * Models the properties block of a WebDAV calendar response as a Kotlin data class, which
 * kotlinx.serialization with xmlutil maps to and from XML. Each property is a separate optional
 * child element, so a response that carries only some of them still decodes, and the rest stay
 * null.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable

import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Every field defaults to null, so a missing element decodes to null rather than causing an error.
 * XmlElement(true) makes each value a child element rather than an attribute. Each XmlSerialName
 * fixes the element's qualified name, drawn from four namespaces: DAV:, CalDAV, calendarserver and
 * Apple ical.
 */
@Serializable
@XmlSerialName("prop", namespace = "DAV:", prefix = "D")
data class CalendarInfoProp(

    @XmlElement(true)
    @XmlSerialName("resourcetype", namespace = "DAV:", prefix = "D")
    val resourceType: CalendarInfoResourceType? = null,

    @XmlElement(true)
    @XmlSerialName("invite", namespace = "http://calendarserver.org/ns/", prefix = "S")
    val invite: Invite? = null,

    @XmlElement(true)
    @XmlSerialName("displayname", namespace = "DAV:", prefix = "D")
    val displayName: String? = null,

    @XmlElement(true)
    @XmlSerialName("calendar-color", namespace = "http://apple.com/ns/ical/", prefix = "n0")
    val calendarColor: String? = null,

    @XmlElement(true)
    @XmlSerialName("calendar-description", namespace = "urn:ietf:params:xml:ns:caldav", prefix = "CAL")
    val calendarDescription: String? = null,

    @XmlElement(true)
    @XmlSerialName("supported-calendar-component-set", namespace = "urn:ietf:params:xml:ns:caldav", prefix = "CAL")
    val supportedCalendarComponentSet: SupportedCalendarComponentList? = null,

    @XmlElement(true)
    @XmlSerialName("calendar-timezone", namespace = "urn:ietf:params:xml:ns:caldav", prefix = "CAL")
    val calendarTimezone: String? = null,

    @XmlElement(true)
    @XmlSerialName("source", namespace = "http://calendarserver.org/ns/", prefix = "S")
    val source: String? = null,

    @XmlElement(true)
    @XmlSerialName("owner", namespace = "DAV:", prefix = "D")
    val owner: CalendarOwner? = null
)
