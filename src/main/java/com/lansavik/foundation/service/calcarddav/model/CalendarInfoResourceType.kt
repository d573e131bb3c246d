/*
 * Maps a WebDAV resourcetype element to a data class for xmlutil XML serialization, with one
 * nullable property per child marker element from the DAV, CalDAV and calendarserver namespaces.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Each marker is nullable with a null default, so a resourcetype that lacks any of these child
 * elements still decodes, leaving that property null.
 */
@Serializable
@XmlSerialName(value = "resourcetype", namespace = "DAV:", prefix = "D")
data class CalendarInfoResourceType(
    @XmlElement(true)
    @XmlSerialName(value = "collection", namespace = "DAV:", prefix = "D")
    val collection: String? = null,

    @XmlElement(true)
    @XmlSerialName(value = "calendar", namespace = "urn:ietf:params:xml:ns:caldav", prefix = "CAL")
    val calendar: String? = null,

    @XmlElement(true)
    @XmlSerialName(value = "shared", namespace = "http://calendarserver.org/ns/", prefix = "S")
    val shared: String? = null,

    @XmlElement(true)
    @XmlSerialName(value = "shared-owner", namespace = "http://calendarserver.org/ns/", prefix = "S")
    val sharedOwner: SharedOwner? = null,

    @XmlElement(true)
    @XmlSerialName(value = "notifications", namespace = "DAV:", prefix = "D")
    val notifications: String? = null
)
