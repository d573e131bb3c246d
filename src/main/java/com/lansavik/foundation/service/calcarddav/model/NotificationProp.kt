/*
 * Maps a WebDAV prop element in the DAV: namespace to a data class for xmlutil serialization.
 * Every property is nullable with a null default, so any property missing from a response decodes
 * as null. Only the ctag comes from the CalendarServer namespace.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * XmlElement(true) makes each field a child element instead of an attribute. resourceType holds a
 * nested NotificationResourceType object, while the other fields hold plain text.
 */
@Serializable
@XmlSerialName("prop", "DAV:", "D")
data class NotificationProp(
    @XmlElement(true) @XmlSerialName("creationdate", "DAV:", "D") val creationDate: String? = null,
    @XmlElement(true) @XmlSerialName("getcontentlength", "DAV:", "D") val contentLength: String? = null,
    @XmlElement(true) @XmlSerialName("getetag", "DAV:", "D") val eTag: String? = null,
    @XmlElement(true) @XmlSerialName("getlastmodified", "DAV:", "D") val lastModified: String? = null,
    @XmlElement(true) @XmlSerialName("resourcetype", "DAV:", "D") val resourceType: NotificationResourceType? = null,

    @XmlElement(true) @XmlSerialName("displayname", "DAV:", "D") val displayName: String? = null,

    @XmlElement(true) @XmlSerialName("getcontentlanguage", "DAV:", "D") val contentLanguage: String? = null,
    @XmlElement(true) @XmlSerialName("getcontenttype", "DAV:", "D") val contentType: String? = null,

    // CalendarServer
    @XmlElement(true) @XmlSerialName("getctag", "http://calendarserver.org/ns/", "CS") val ctag: String? = null
)
