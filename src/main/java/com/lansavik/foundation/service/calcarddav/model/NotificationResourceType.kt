/*
 * Maps a WebDAV resourcetype element, holding each child marker as a nullable String: DAV:
 * collection and notifications, plus notification from the calendarserver.org namespace under the
 * CS prefix.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Each marker defaults to null, so a child missing from the XML leaves its field null.
 */
@Serializable
@XmlSerialName("resourcetype", "DAV:", "D")
data class NotificationResourceType(
    @XmlElement(true)
    @XmlSerialName("collection", "DAV:", "D")
    val collection: String? = null,
    @XmlElement(true)
    @XmlSerialName("notifications", "DAV:", "D")
    val notifications: String? = null,
    @XmlElement(true)
    @XmlSerialName("notification", "http://calendarserver.org/ns/", "CS")
    val notification: String? = null,
)
