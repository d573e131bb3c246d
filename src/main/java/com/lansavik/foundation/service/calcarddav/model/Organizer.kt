/*
 * Maps a calendar-server organizer XML element to a data class through xmlutil serialization; its
 * DAV href and common-name children are required child elements, both read as strings.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName("organizer", namespace = "http://calendarserver.org/ns/", prefix = "CS")
data class Organizer(
    @XmlElement(true)
    @XmlSerialName("href", namespace = "DAV:", prefix = "D")
    val href: String,

    @XmlElement(true)
    @XmlSerialName("common-name", namespace = "http://calendarserver.org/ns/", prefix = "CS")
    val commonName: String,
)
